package app.ui;

import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.media3.ui.PlayerView;

import eu.belvavo.app.BeltatorPlayerActivity;

import kotlin.text.StringsKt;

/**
 * Task posted for BeltatorPlayerActivity; the kind chooses which action runs.
 */
public final class PlayerRunnable implements Runnable {
    public final int kind;
    public final BeltatorPlayerActivity activity;

    public PlayerRunnable(BeltatorPlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        BeltatorPlayerActivity context = this.activity;
        switch (this.kind) {
            case 0:
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // Kind 0 acts only once the display reports a non-zero size. It then resets VLC
                // to the default aspect ratio (null) and scale 0, which libVLC treats as fit to
                // the window.
                if (displayMetrics.widthPixels > 0 && displayMetrics.heightPixels > 0) {
                    if (context.vlcPlayer != null) {
                        context.vlcPlayer.setAspectRatio(null);
                    }
                    if (context.vlcPlayer != null) {
                        context.vlcPlayer.setScale(0.0f);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                // Kind 1 removes the "part_" + ident entry, e.g. ident "abc" clears "part_abc".
                // It does nothing while playback is inactive or when the ident is blank.
                if (!context.isPlaybackActive || StringsKt.isBlank(context.mediaIdent)) {
                    return;
                }
                ((SharedPreferences) context.resumePrefsLazy.getValue()).edit().remove("part_" + context.mediaIdent).apply();
                return;
            case 2:
                context.showHeader();
                return;
            default:
                // Default hides the controls, but not while a dialog is open or playback is
                // paused.
                if (context.dialogOpen || context.isPausedInPlayback()) {
                    return;
                }
                context.controlsHidden = false;
                View controlsBar = context.controlsBar;
                if (controlsBar != null) {
                    controlsBar.setVisibility(View.GONE);
                }
                View selectedButton = context.selectedButton;
                if (selectedButton != null) {
                    selectedButton.setActivated(false);
                }
                // The button is deactivated before the reference is dropped, so no button stays
                // highlighted.
                context.selectedButton = null;
                View backButton = context.backButton;
                if (backButton != null) {
                    backButton.setVisibility(View.GONE);
                }
                PlayerView playerView = context.playerView;
                if (playerView != null) {
                    playerView.hideController();
                }
                // Focus goes to vlcLayout, or to playerView when vlcLayout is null, so D-pad keys
                // still reach the player.
                View focusTarget = context.vlcLayout;
                if (focusTarget == null) {
                    focusTarget = context.playerView;
                }
                if (focusTarget != null) {
                    focusTarget.requestFocus();
                    return;
                }
                return;
        }
    }
}
