/*
 * Checks that the app keeps the screen on for a resumed activity and drops that on pause, using
 * the privacy screen as the sample.
 */
package eu.belvavo.app;

import static org.junit.Assert.assertEquals;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BelvaVoApplicationTest {
    @Test
    public void keepsTheScreenOnOnlyWhileAnActivityIsResumed() {
        ActivityController<PrivacyActivity> controller = Robolectric.buildActivity(PrivacyActivity.class).setup();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masking with the flag keeps only its bit, so the result is the flag while resumed and 0
        // after pause.
        assertEquals(keepOn, controller.get().getWindow().getAttributes().flags & keepOn);
        controller.pause();
        assertEquals(0, controller.get().getWindow().getAttributes().flags & keepOn);
    }
}
