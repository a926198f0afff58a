package app.ui;

import android.content.SharedPreferences;
import android.view.View;

import androidx.media3.ui.PlayerView;

import eu.belvavo.app.KinoActivity;
import kotlin.text.StringsKt;

/**
 * Deferred task for the cinema screen. The id given at construction picks which action runs.
 */
public final class KinoTask implements Runnable {
    public final int kind;
    public final KinoActivity activity;

    public KinoTask(KinoActivity kinoActivity, int kind) {
        this.kind = kind;
        this.activity = kinoActivity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                KinoActivity kinoActivity = this.activity;
                // The saved part entry is cleared only while in the player and only when the key
                // is non-blank. For example, key "abc" removes "part_abc". apply() writes
                // asynchronously.
                if (kinoActivity.inPlayer && !StringsKt.isBlank(kinoActivity.partKey)) {
                    ((SharedPreferences) kinoActivity.resumePrefs.getValue()).edit().remove("part_" + kinoActivity.partKey).apply();
                    return;
                }
                return;
            case 1:
                KinoActivity kinoActivity2 = this.activity;
                kinoActivity2.showError();
                return;
            default:
                KinoActivity kinoActivity3 = this.activity;
                // Controls are auto-hidden only when no dialog is open and playback is not paused.
                if (!kinoActivity3.dialogOpen && !kinoActivity3.isPausedInPlayback()) {
                    kinoActivity3.controlsHidden = false;
                    View view = kinoActivity3.controlsLayout;
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    View view2 = kinoActivity3.focusedButton;
                    if (view2 != null) {
                        view2.setActivated(false);
                    }
                    kinoActivity3.focusedButton = null;
                    View view3 = kinoActivity3.backButton;
                    if (view3 != null) {
                        view3.setVisibility(View.GONE);
                    }
                    PlayerView playerView = kinoActivity3.playerView;
                    if (playerView != null) {
                        playerView.hideController();
                    }
                    // Focus moves to the VLC layout if it exists, otherwise to the player view.
                    // This keeps a focused target after the controls disappear.
                    View view4 = kinoActivity3.vlcLayout;
                    if (view4 == null) {
                        view4 = kinoActivity3.playerView;
                    }
                    if (view4 != null) {
                        view4.requestFocus();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
