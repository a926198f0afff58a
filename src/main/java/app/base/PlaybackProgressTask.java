package app.base;

import androidx.media3.exoplayer.ExoPlayer;

import eu.belvavo.app.BeltatorPlayerActivity;

import org.videolan.libvlc.MediaPlayer;

/**
 * The progress loop of BeltatorPlayerActivity (its progressTask): while playback is active it
 * shows "position / length" in the time label and the position per mille on the seek bar (left
 * alone while the user drags it), then runs again a second later. releasePlayer removes it.
 */
public final class PlaybackProgressTask implements Runnable {
    public final int kind;
    public final BeltatorPlayerActivity activity;

    public PlaybackProgressTask(int kind, BeltatorPlayerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        BeltatorPlayerActivity activity = this.activity;
        if (!activity.isPlaybackActive) return;
        MediaPlayer vlc = activity.vlcPlayer;
        ExoPlayer exo = activity.player;
        long position = Math.max(0L, vlc != null ? vlc.getTime() : exo != null ? exo.getCurrentPosition() : 0L);
        long duration = Math.max(0L, vlc != null ? vlc.getLength() : exo != null ? exo.getDuration() : 0L);
        if (activity.timeLabel != null) {
            activity.timeLabel.setText(BeltatorPlayerActivity.formatTime(position) + " / " + BeltatorPlayerActivity.formatTime(duration));
        }
        if (activity.seekBar != null && !activity.seekBarDragging && duration > 0L) {
            activity.seekBar.setProgress((int) (Math.min(position, duration) * 1000L / duration));
        }
        activity.progressHandler.postDelayed(this, 1000L);
    }
}
