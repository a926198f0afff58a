/*
 * Runnable for PlayerActivity's VLC player, with two jobs chosen by kind. PlayerVlcEventListener
 * posts kind 1 120 ms after playback starts on a channel change. Exceptions in either job are
 * caught and discarded, so a posted run never throws out of the handler.
 */
package app.ui;

import app.databinding.PlayerBinding;

import eu.belvavo.app.PlayerActivity;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * Kind 0 matches VLC's output window to the video view's size. Any other kind pauses a player
 * that is still current.
 */
public final class PlayerVideoRunnable implements Runnable {
  public final int kind;
  public final PlayerActivity activity;
  public final MediaPlayer mediaPlayer;

  public PlayerVideoRunnable(PlayerActivity playerActivity, MediaPlayer mediaPlayer, int kind) {
    this.kind = kind;
    this.activity = playerActivity;
    this.mediaPlayer = mediaPlayer;
  }

  @Override // java.lang.Runnable
  public final void run() {
    PlayerActivity playerActivity = this.activity;
    MediaPlayer mediaPlayer = this.mediaPlayer;
    switch (this.kind) {
      case 0:
        try {
          // Width and height are read when the runnable runs, so the VLC window matches the
          // surface's current layout.
          IVLCVout vout = mediaPlayer.getVLCVout();
          PlayerBinding playerBinding = playerActivity.binding;
          if (playerBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
          }
          int width = playerBinding.vlcSurface.getWidth();
          PlayerBinding playerBinding2 = playerActivity.binding;
          if (playerBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
          }
          vout.setWindowSize(width, playerBinding2.vlcSurface.getHeight());
        } catch (Throwable error) {
          ResultKt.createFailure(error);
        }
        return;
      default:
        // Pauses only when hasGuideReturn is set and this player is still the activity's current
        // one. A runnable left over from a replaced player does nothing.
        if (playerActivity.hasGuideReturn && playerActivity.mediaPlayer == mediaPlayer) {
          try {
            mediaPlayer.pause();
            return;
          } catch (Throwable error) {
            ResultKt.createFailure(error);
            return;
          }
        } else {
          return;
        }
    }
  }
}
