package app.ui;

import eu.belvavo.app.PlayerActivity;

import org.videolan.libvlc.MediaPlayer;

/**
 * Player task posted with a position; the kind selects the action.
 */
public final class PlayerPositionRunnable implements Runnable {
    public final int kind;
    public final PlayerActivity activity;
    public final long position;

    public PlayerPositionRunnable(PlayerActivity activity, long position, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        long position = this.position;
        PlayerActivity activity = this.activity;
        // Kind 0 only inspects the player. Every other kind releases the player at this position.
        switch (kind) {
            case 0:
                {
                    // Acts only when the position passes isActiveRequest and a program is loaded.
                    // A null mediaPlayer is skipped.
                    if (activity.isActiveRequest(position) && activity.hasProgram) {
                        MediaPlayer player = activity.mediaPlayer;
                        if (player != null) {
                            player.isPlaying();
                        }
                    }
                    return;
                }
            default:
                PlayerActivity.switchToVlc(activity, position);
                return;
        }
    }
}
