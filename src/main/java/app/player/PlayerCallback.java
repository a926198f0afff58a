package app.player;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.KinoSeekRunnable;
import app.ui.KinoTask;
import app.ui.PlaybackRestoreTask;
import app.ui.PlayerRunnable;

import eu.belvavo.app.BeltatorPlayerActivity;
import eu.belvavo.app.KinoActivity;

import org.videolan.libvlc.MediaPlayer;

/**
 * LibVLC events of the library players, handed to the main thread. Kind 3 serves KinoActivity and
 * any other kind BeltatorPlayerActivity: playing applies the start position (and starts the device
 * session), the end clears the resume point and an error
 * leaves the player.
 */
public final class PlayerCallback implements MediaPlayer.EventListener {
    public final AppCompatActivity activity;
    public final int kind;
    public final MediaPlayer mediaPlayer;

    public PlayerCallback(AppCompatActivity activity, int kind, MediaPlayer mediaPlayer) {
        this.activity = activity;
        this.kind = kind;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        boolean kino = this.kind == 3;
        Runnable task;
        switch (event.type) {
            case MediaPlayer.Event.Playing:
                task = kino ? new KinoSeekRunnable((KinoActivity) activity, mediaPlayer, 0) : new PlaybackRestoreTask((BeltatorPlayerActivity) activity, mediaPlayer, 0);
                break;
            case MediaPlayer.Event.EndReached:
                task = kino ? new KinoTask((KinoActivity) activity, 0) : new PlayerRunnable((BeltatorPlayerActivity) activity, 1);
                break;
            case MediaPlayer.Event.EncounteredError:
                task = kino ? new KinoTask((KinoActivity) activity, 1) : new PlayerRunnable((BeltatorPlayerActivity) activity, 2);
                break;
            default:
                return;
        }
        activity.runOnUiThread(task);
    }
}
