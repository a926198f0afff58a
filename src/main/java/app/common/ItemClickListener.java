/*
 * Decides between play and menu for each tap on a card by keeping the last tap's uptime in a
 * Ref.LongRef that the scheduled PlaybackRetryTask also receives. The first tap stores its time
 * and posts that task. A quick second tap zeroes the time and opens the menu instead. Devices
 * without a touchscreen, and TV devices, skip the timing and invoke the action directly.
 */
package app.common;

import android.os.SystemClock;
import android.view.View;

import app.beltator.BeltatorUtils;
import app.ui.MediaOpenAction;
import app.ui.PlaybackRetryTask;

import eu.belvavo.app.BeltatorActivity;

import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

/**
 * A tap on a favourite file card. On touch devices a second tap within 450 ms opens the file menu
 * and a single tap plays after 470 ms; elsewhere the action runs at once.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final BeltatorActivity activity;
    /**
     * Holds the uptime of the pending single tap. It is set back to 0 once a double tap has been
     * handled.
     */
    public final Ref.LongRef tapState;
    public final MediaOpenAction action;
    public final JSONObject item;

    public ItemClickListener(BeltatorActivity activity, Ref.LongRef tapState, MediaOpenAction action, JSONObject item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.tapState = tapState;
        this.action = action;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        BeltatorActivity activity = this.activity;
        if (BeltatorUtils.hasTouchscreen(activity) && !BeltatorUtils.isTvDevice(activity)) {
            long now = SystemClock.uptimeMillis();
            long gap = now - tapState.element;
            // Example: a first tap at 10000 ms and a second at 10300 ms give a gap of 300, so the
            // menu opens. A gap of 451 or more, or 0 within the same millisecond, starts a new
            // single tap instead.
            if (1 <= gap && gap < 451) {
                tapState.element = 0L;
                // This drops every pending post on uiHandler, not only the delayed single-tap
                // task, so playback cannot start behind the menu.
                activity.uiHandler.removeCallbacksAndMessages(null);
                activity.showFileMenu(action.source, item.optString("id"), action.title, item.optString("url"), item.optString("_favorite_origin", "search"));
                return;
            }
            tapState.element = now;
            activity.uiHandler.postDelayed(new PlaybackRetryTask(tapState, now, activity, item), 470L);
            return;
        }
        action.invoke();
    }
}
