/*
 * Reacts to VLC events for one load of PlayerActivity, identified by loadId. On Playing it cancels
 * the pending restart and start timeout, queues a position check, applies a pending seek, queues a
 * pause after a channel change and starts audio-track retries. EndReached posts action 16 when a
 * program exists and otherwise restarts. EncounteredError restarts, and every other event type is
 * ignored.
 */
package app.ui;

import android.os.Handler;
import android.os.SystemClock;

import eu.belvavo.app.PlayerActivity;

import kotlin.jvm.internal.Ref;

import org.videolan.libvlc.MediaPlayer;

public final class PlayerVlcEventListener implements MediaPlayer.EventListener {
  public final PlayerActivity activity;
  public final long loadId;
  public final MediaPlayer mediaPlayer;

  public PlayerVlcEventListener(PlayerActivity playerActivity, long loadId, MediaPlayer mediaPlayer) {
    this.activity = playerActivity;
    this.loadId = loadId;
    this.mediaPlayer = mediaPlayer;
  }

  @Override // org.videolan.libvlc.MediaPlayer.EventListener
  public final void onEvent(MediaPlayer.Event event) {
    final PlayerActivity playerActivity = this.activity;
    long loadId = this.loadId;
    // Events from a load that is no longer the active request are dropped entirely.
    if (playerActivity.isActiveRequest(loadId)) {
      int type = event.type;
      Handler handler = playerActivity.handler;
      if (type != MediaPlayer.Event.Playing) {
        if (type != MediaPlayer.Event.EndReached) {
          if (type == MediaPlayer.Event.EncounteredError) {
            playerActivity.scheduleRestart();
            return;
          }
          return;
        } else if (playerActivity.hasProgram) {
          handler.post(new PlayerActionTask(playerActivity, 16));
          return;
        } else {
          playerActivity.scheduleRestart();
          return;
        }
      } else {
        playerActivity.isBuffering = true;
        // Playing cancels any restart already queued, so a successful start is not torn down.
        handler.removeCallbacks(playerActivity.restartTask);
        // PlayerPositionRunnable kind 0 runs 15 000 ms later with the same loadId.
        handler.postDelayed(new PlayerPositionRunnable(playerActivity, loadId, 0), 15000L);
        handler.removeCallbacks(playerActivity.startTimeoutTask);
        // The pending seek is used once. A negative value is skipped but still cleared.
        Number pendingSeek = playerActivity.lastSeekTime;
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (pendingSeek != null) {
          long seekMs = pendingSeek.longValue();
          if (seekMs >= 0) {
            mediaPlayer.setTime(seekMs);
          }
          playerActivity.lastSeekTime = null;
        }
        if (playerActivity.channelChanged) {
          playerActivity.channelChanged = false;
          // The pause runs 120 ms later and only if hasGuideReturn is set and this player is still
          // current.
          handler.postDelayed(new PlayerVideoRunnable(playerActivity, mediaPlayer, 1), 120L);
        }
        final Channel channel = playerActivity.currentChannel;
        if (channel != null) {
          if (ChannelPrefs.loadAudioChoice(playerActivity, channel) != null) {
            // A saved audio choice exists: retry applying it until the tracks are known
            final long elapsedRealtime = SystemClock.elapsedRealtime();
            // The start time, tracksRef (starting as "") and attemptRef (starting at 0) are shared
            // across retries of AudioTrackRetry.
            final Ref.ObjectRef tracksRef = new Ref.ObjectRef();
            tracksRef.element = "";
            final Ref.IntRef attemptRef = new Ref.IntRef();
            // An earlier queued retry is removed first, so retries from a previous Playing event
            // do not run alongside the new one.
            AudioTrackRetry pendingTask = playerActivity.pendingPlayerTask;
            if (pendingTask != null) {
              handler.removeCallbacks(pendingTask);
            }
            // Storing the task in pendingPlayerTask lets the next Playing event cancel it. The
            // first attempt runs after 250 ms.
            handler.postDelayed(playerActivity.pendingPlayerTask = new AudioTrackRetry(playerActivity, mediaPlayer, channel, tracksRef, attemptRef, elapsedRealtime), 250L);
          }
        }
        return;
      }
    }
  }
}
