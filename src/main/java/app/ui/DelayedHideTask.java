/*
 * Switches the player to one channel, optionally pushing back the channel panel's automatic close.
 */
package app.ui;

import android.os.Handler;

import eu.belvavo.app.PlayerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Applies channel on the player. When rescheduleHide is set, it also reschedules the panel hide task
 * for 2 s later.
 */
public final class DelayedHideTask implements Function0<Unit> {
    public final PlayerActivity player;
    public final Channel channel;
    public final boolean rescheduleHide;

    public DelayedHideTask(PlayerActivity playerActivity, Channel channel, boolean rescheduleHide) {
        this.player = playerActivity;
        this.channel = channel;
        this.rescheduleHide = rescheduleHide;
    }

    @Override
    public final Unit invoke() {
        Channel channel = this.channel;
        PlayerActivity playerActivity = this.player;
        playerActivity.selectChannel(channel);
        if (this.rescheduleHide) {
            Handler handler = playerActivity.handler;
            Runnable closePanelTask = playerActivity.closeChannelPanelTask;
            // Removing the pending close before posting it again leaves one queued copy, so each
            // call restarts the 2 s wait: calls at 0 s and 1.5 s close the panel at 3.5 s.
            handler.removeCallbacks(closePanelTask);
            handler.postDelayed(closePanelTask, 2000L);
        }
        return Unit.INSTANCE;
    }
}
