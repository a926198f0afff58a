package app.ui;

import android.os.Handler;

import eu.belvavo.app.PlayerActivity;

/**
 * Applies channel on the player. When delayed is set, it also reschedules the controls hide task
 * for 2 s later.
 */
public final class DelayedHideTask implements F1.a_2 {
    public final PlayerActivity player;
    public final Channel state;
    public final boolean delayed;

    public DelayedHideTask(PlayerActivity playerActivity, Channel channel, boolean delayed) {
        this.player = playerActivity;
        this.state = channel;
        this.delayed = delayed;
    }

    @Override
    public final Object a() {
        int i = PlayerActivity.DEFAULT_INDEX;
        Channel channel = this.state;
        PlayerActivity playerActivity = this.player;
        playerActivity.applyChannel(channel);
        if (this.delayed) {
            Handler handler = playerActivity.handler;
            ControlsHideRunnable runnable = playerActivity.hideControlsTask;
            // Removing first keeps a single pending hide, so repeated calls restart the 2 s wait
            // instead of stacking.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 2000L);
        }
        return u1.g_2.c;
    }
}
