package app.ui;

import android.os.Handler;

import eu.belvavo.app.PlayerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Applies channel on the player. When delayed is set, it also reschedules the controls hide task
 * for 2 s later.
 */
public final class DelayedHideTask implements Function0<Unit> {
    public final PlayerActivity player;
    public final Channel channel;
    public final boolean delayed;

    public DelayedHideTask(PlayerActivity playerActivity, Channel channel, boolean delayed) {
        this.player = playerActivity;
        this.channel = channel;
        this.delayed = delayed;
    }

    @Override
    public final Unit invoke() {
        Channel channel = this.channel;
        PlayerActivity playerActivity = this.player;
        playerActivity.selectChannel(channel);
        if (this.delayed) {
            Handler handler = playerActivity.handler;
            Runnable runnable = playerActivity.closeChannelPanelTask;
            // Removing first keeps a single pending hide, so repeated calls restart the 2 s wait
            // instead of stacking.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 2000L);
        }
        return Unit.INSTANCE;
    }
}
