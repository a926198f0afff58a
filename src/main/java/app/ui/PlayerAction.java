package app.ui;

import android.os.Handler;

import eu.belvavo.app.PlayerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 0 switches to the item and restarts the controls' auto-hide. Any other kind opens the
 * stream dialog for the item.
 */
public final class PlayerAction implements Function0<Unit> {
    public final int kind;
    public final PlayerActivity activity;
    public final Channel item;

    public PlayerAction(PlayerActivity playerActivity, Channel channel, int kind) {
        this.kind = kind;
        this.activity = playerActivity;
        this.item = channel;
    }

    @Override
    public final Unit invoke() {
        PlayerActivity playerActivity = this.activity;
        Channel channel = this.item;
        switch (this.kind) {
            case 0:
                playerActivity.selectChannel(channel);
                // Restart the auto-hide timer for the panel
                Handler handler = playerActivity.handler;
                Runnable closePanelTask = playerActivity.closeChannelPanelTask;
                // Removing first keeps a single pending hide. Otherwise repeated switches would
                // stack callbacks and hide the panel too early. They hide 2 s after the last
                // switch.
                handler.removeCallbacks(closePanelTask);
                handler.postDelayed(closePanelTask, 2000L);
                return Unit.INSTANCE;
            default:
                PlayerActivity.openChannel(playerActivity, channel);
                return Unit.INSTANCE;
        }
    }
}
