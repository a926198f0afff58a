/*
 * Click handler that separates single taps from double taps on touchscreen devices that are not
 * TVs. The time of the last pending tap is kept in tapState, and on other devices the fallback
 * loader runs at once.
 */
package app.ui;

import android.os.SystemClock;

import app.tasks.ModeTask;
import app.beltator.BeltatorUtils;
import eu.belvavo.app.BeltatorActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

public final class DoubleTapClickListener implements android.view.View.OnClickListener {
    public final BeltatorActivity activity;
    /**
     * Uptime of the last pending tap in milliseconds, or 0 after a double tap has been consumed.
     */
    public final Ref.LongRef tapState;
    public final String contentType;
    public final JSONObject item;
    public final BeltatorLoader fallback;

    public DoubleTapClickListener(BeltatorActivity activity, Ref.LongRef tapState, String contentType, JSONObject item, BeltatorLoader fallback) {
        this.activity = activity;
        this.tapState = tapState;
        this.contentType = contentType;
        this.item = item;
        this.fallback = fallback;
    }

    @Override
    public final void onClick(android.view.View view) {
        BeltatorActivity activity = this.activity;
        // On touch devices a second tap within 450 ms opens the favorite menu, a single tap runs the fallback after a delay
        if (BeltatorUtils.hasTouchscreen(activity) && !BeltatorUtils.isTvDevice(activity)) {
            long uptimeMillis = SystemClock.uptimeMillis();
            Ref.LongRef tapState = this.tapState;
            long gap = uptimeMillis - tapState.element;
            android.os.Handler handler = activity.uiHandler;
            // Example: a tap at 1000 ms and another at 1300 ms give a gap of 300, which counts as
            // a double tap. After a reset to 0 the gap equals the full uptime, which is normally
            // far outside the window.
            if (1 <= gap && gap < 451) {
                tapState.element = 0L;
                // Clears every pending callback on the activity's UI handler, which includes the
                // delayed single-tap task.
                handler.removeCallbacksAndMessages(null);
                String contentType = this.contentType;
                Intrinsics.checkNotNull(contentType);
                activity.showFavoriteMenu(contentType, item);
                return;
            }
            tapState.element = uptimeMillis;
            // The 470 ms delay is longer than the 450 ms window, so a second tap arrives and
            // cancels the task before it runs.
            handler.postDelayed(new ModeTask(tapState, uptimeMillis, fallback, 3), 470L);
            return;
        }
        fallback.invoke();
    }
}
