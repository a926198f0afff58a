package app.ui;

import eu.belvavo.app.PlayerActivity;

import org.videolan.libvlc.MediaPlayer;

/**
 * Player task posted with a requestId; the kind selects the action.
 */
public final class PlayerPositionRunnable implements Runnable {
    public final int kind;
    public final PlayerActivity activity;
    public final long requestId;

    public PlayerPositionRunnable(PlayerActivity activity, long requestId, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        long requestId = this.requestId;
        PlayerActivity activity = this.activity;
        // Kind 0 only inspects the player. Every other kind releases the player under this requestId.
        switch (kind) {
            case 0:
                {
                    // Acts only when the requestId passes isActiveRequest and a program is loaded.
                    // A null mediaPlayer is skipped.
                    if (activity.isActiveRequest(requestId) && activity.hasProgram) {
                        MediaPlayer player = activity.mediaPlayer;
                        if (player != null) {
                            player.isPlaying();
                        }
                    }
                    return;
                }
            default:
                PlayerActivity.switchToVlc(activity, requestId);
                return;
        }
    }
}
