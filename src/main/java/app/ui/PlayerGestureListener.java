/*
 * Gesture callbacks for the player screen. Flings past a density-scaled distance switch channel or
 * open one of two views, and a confirmed single tap updates the program info.
 */
package app.ui;

import eu.belvavo.app.PlayerActivity;
import kotlin.jvm.internal.Intrinsics;

public final class PlayerGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
    public final PlayerActivity activity;

    public PlayerGestureListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onDown(android.view.MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        // Returning true from onDown is needed for GestureDetector to deliver the later fling and
        // tap callbacks.
        return true;
    }

    @Override
    public final boolean onFling(android.view.MotionEvent e1, android.view.MotionEvent e2, float velocityX, float velocityY) {
        Intrinsics.checkNotNullParameter(e2, "e2");
        // The starting event can be null, and then no direction can be measured.
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        PlayerActivity activity = this.activity;
        // Minimum swipe distance of 90dp
        float threshold = 90.0f * activity.getResources().getDisplayMetrics().density;
        // Horizontal wins only when it strictly dominates. A rightward swipe (positive dx)
        // switches by -1 and a leftward swipe by +1.
        if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > threshold) {
            activity.switchChannel(dx > 0.0f ? -1 : 1);
            return true;
        }
        // Reached when vertical movement is at least as large as horizontal, or when a dominant
        // horizontal move fell short of the threshold.
        if (Math.abs(dy) > threshold) {
            // An upward swipe has a negative dy, because screen y grows downward.
            if (dy < 0.0f) {
                activity.updateNowPlaying();
            } else {
                activity.showChannelList();
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(android.view.MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        this.activity.updateProgramInfo(false);
        return true;
    }
}
