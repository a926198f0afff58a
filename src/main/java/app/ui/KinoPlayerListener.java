/*
 * Reacts to ExoPlayer events for KinoActivity. On the first playback error while the player is
 * shown, it replaces ExoPlayer with a LibVLC MediaPlayer inside a new FrameLayout on rootLayout,
 * streaming the same part with the Plex token. If that setup throws, it calls showError. The first
 * rendered frame turns on progress saving, makes sure a DeviceSession id exists and schedules
 * hiding of the controls while playing.
 */
package app.ui;

import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.player.PlayerCallback;

import eu.belvavo.app.KinoActivity;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * Listener for KinoActivity's player. Only onPlayerError and onRenderedFirstFrame do work; the other
 * callbacks keep Player.Listener's defaults.
 */
public final class KinoPlayerListener implements Player.Listener {
    public final KinoActivity activity;

    public KinoPlayerListener(KinoActivity activity) {
        this.activity = activity;
    }

    // On a playback error, the current player is released once and playback switches to LibVLC.
    @Override
    public final void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        KinoActivity kinoActivity = this.activity;
        // Runs only while in the player, and only once, because fallbackStarted is set before
        // anything else. A second error does not rebuild the VLC player.
        if (kinoActivity.inPlayer && !kinoActivity.fallbackStarted) {
            kinoActivity.fallbackStarted = true;
            // The failed ExoPlayer is released and its field cleared before the views are trimmed,
            // so no later code reaches the released instance through kinoActivity.
            ExoPlayer player = kinoActivity.exoPlayer;
            if (player != null) {
                player.release();
            }
            kinoActivity.exoPlayer = null;
            kinoActivity.trimRootViews();
            try {
                // These LibVLC options keep late frames instead of dropping them and make the
                // subtitle background fully transparent.
                kinoActivity.libVlc = new LibVLC(kinoActivity, CollectionsKt.arrayListOf(new String[]{"--no-drop-late-frames", "--freetype-background-opacity=0"}));
                MediaPlayer mediaPlayer = new MediaPlayer(kinoActivity.libVlc);
                kinoActivity.vlcPlayer = mediaPlayer;
                VLCVideoLayout videoLayout = new VLCVideoLayout(kinoActivity);
                kinoActivity.vlcLayout = videoLayout;
                FrameLayout frameLayout = new FrameLayout(kinoActivity);
                kinoActivity.playerContainer = frameLayout;
                ViewGroup viewGroup = kinoActivity.rootLayout;
                if (viewGroup == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    throw null;
                }
                // A width of -1 is MATCH_PARENT. A zero height with weight 1.0 lets the
                // LinearLayout give the container the leftover space.
                viewGroup.addView(frameLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                frameLayout.addView(videoLayout, new FrameLayout.LayoutParams(-1, -1));
                videoLayout.setOnTouchListener(new ActivityTouchListener(0, kinoActivity));
                kinoActivity.setupPlayerControls();
                // No DisplayManager, no subtitle view and no TextureView are used for the video
                // output.
                mediaPlayer.attachViews(videoLayout, null, false, false);
                DisplayMetrics displayMetrics = kinoActivity.getResources().getDisplayMetrics();
                // Orientation 1 is portrait, where null keeps the video's own ratio. Otherwise the
                // screen ratio is forced; for example, 1920 by 1080 pixels gives "1920:1080". A
                // scale of 0 fits the video to the layout.
                mediaPlayer.setAspectRatio(kinoActivity.getResources().getConfiguration().orientation == 1 ? null : displayMetrics.widthPixels + ":" + displayMetrics.heightPixels);
                mediaPlayer.setScale(0.0f);
                // From here on, VLC events go to PlayerCallback rather than to this listener.
                mediaPlayer.setEventListener(new PlayerCallback(kinoActivity, 3, mediaPlayer));
                // The stream URL is serverUrl, then "/library/parts/", then partKey, then "/file",
                // with the token added as the X-Plex-Token query parameter. serverUrl is also sent
                // as the HTTP referrer.
                Media media = new Media(kinoActivity.libVlc, Uri.parse(kinoActivity.serverUrl + "/library/parts/" + kinoActivity.partKey + "/file").buildUpon().appendQueryParameter("X-Plex-Token", kinoActivity.plexToken).build());
                media.addOption(":http-referrer=" + kinoActivity.serverUrl);
                mediaPlayer.setMedia(media);
                // The player keeps its own reference after setMedia, so the local Media is
                // released at once.
                media.release();
                mediaPlayer.play();
                videoLayout.requestFocus();
            } catch (Exception e) {
                // fallbackStarted stays true here, so a failed fallback is not attempted again.
                kinoActivity.showError();
            }
        }
    }

    @Override
    public final void onRenderedFirstFrame() {
        KinoActivity kinoActivity = this.activity;
        // Progress saving stays off until a frame has actually been shown.
        kinoActivity.progressSaveEnabled = true;
        ((DeviceSession) kinoActivity.session.getValue()).ensureSessionId();
        // Controls hide automatically only in player mode and only while playback is not paused.
        if (kinoActivity.inPlayer && !kinoActivity.paused) {
            kinoActivity.scheduleHideControls();
        }
    }
}
