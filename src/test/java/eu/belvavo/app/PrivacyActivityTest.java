/*
 * Robolectric checks of PrivacyActivity: which policy page its web view loads for the default
 * locale, and that back closes it.
 */
package eu.belvavo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    /**
     * Captured when the test instance is built and restored after each test, since pageFor changes
     * the JVM-wide default.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    private String pageFor(String language) {
        // Set before setupActivity so the activity sees the language when it is created.
        Locale.setDefault(new Locale(language));
        PrivacyActivity activity = Robolectric.setupActivity(PrivacyActivity.class);
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void loadsThePageOfTheSystemLanguageElseSlovak() {
        assertEquals("https://policy.example/android/Streambox/cs.html", pageFor("cs"));
        assertEquals("https://policy.example/android/Streambox/hu.html", pageFor("hu"));
        assertEquals("https://policy.example/android/Streambox/sk.html", pageFor("sk"));
        // A language without its own page is expected to fall back to the Slovak page.
        assertEquals("https://policy.example/android/Streambox/sk.html", pageFor("de"));
    }

    @Test
    public void backClosesThePage() {
        PrivacyActivity activity = Robolectric.setupActivity(PrivacyActivity.class);
        // onKeyDown returns true, meaning back was handled, and the activity is finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }
}
