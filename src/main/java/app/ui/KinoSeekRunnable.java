/*
 * Reads the seek target from KinoActivity's shared startPosition and hasStartPosition fields. A
 * successful seek clears hasStartPosition, so a later run of either kind will not seek again.
 */
package app.ui;

import eu.belvavo.app.KinoActivity;

import org.videolan.libvlc.MediaPlayer;

/**
 * Applies a pending start position once. Kind 0 also enables saving the progress and ensures a
 * session id. Neither kind does anything after the player has been left.
 */
public final class KinoSeekRunnable implements Runnable {
  public final int kind;
  public final KinoActivity activity;
  public final MediaPlayer mediaPlayer;

  public KinoSeekRunnable(KinoActivity kinoActivity, MediaPlayer mediaPlayer, int kind) {
    this.kind = kind;
    this.activity = kinoActivity;
    this.mediaPlayer = mediaPlayer;
  }

  @Override // java.lang.Runnable
  public final void run() {
    KinoActivity kinoActivity = this.activity;
    MediaPlayer mediaPlayer = this.mediaPlayer;
    switch (this.kind) {
      case 0:
        if (kinoActivity.inPlayer) {
          // Progress saving and the session id are set up even when no seek is pending or the
          // media cannot seek.
          kinoActivity.progressSaveEnabled = true;
          ((DeviceSession) kinoActivity.session.getValue()).ensureSessionId();
          // The seek needs a positive position and seekable media. Otherwise the flag stays set;
          // for example, startPosition 0 leaves hasStartPosition true for a later run.
          if (kinoActivity.hasStartPosition && kinoActivity.startPosition > 0 && mediaPlayer.isSeekable()) {
            mediaPlayer.setTime(kinoActivity.startPosition);
            kinoActivity.hasStartPosition = false;
            return;
          }
          return;
        }
        return;
      default:
        // Same conditions as kind 0, checked in a different order, without the progress and
        // session side effects.
        if (kinoActivity.inPlayer && kinoActivity.hasStartPosition && mediaPlayer.isSeekable()) {
          long position = kinoActivity.startPosition;
          if (position > 0) {
            mediaPlayer.setTime(position);
            kinoActivity.hasStartPosition = false;
            return;
          }
          return;
        }
        return;
    }
  }
}
