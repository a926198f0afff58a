/*
 * Runnable that performs one deferred KinoActivity action chosen by kind. The actions are removing
 * the saved resume entry for the current part, calling showError, or hiding the playback controls
 * and moving focus back to the player.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;

import androidx.media3.ui.PlayerView;

import eu.belvavo.app.KinoActivity;
import kotlin.text.StringsKt;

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
                // The entry is removed only while in the player with a non-blank partKey. The key
                // is "part_" plus partKey, so partKey "ab" removes part_ab.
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
                    View controls = kinoActivity3.controlsLayout;
                    if (controls != null) {
                        controls.setVisibility(View.GONE);
                    }
                    // The activated highlight is cleared before the reference is dropped.
                    View focusedButton = kinoActivity3.focusedButton;
                    if (focusedButton != null) {
                        focusedButton.setActivated(false);
                    }
                    kinoActivity3.focusedButton = null;
                    View backButton = kinoActivity3.backButton;
                    if (backButton != null) {
                        backButton.setVisibility(View.GONE);
                    }
                    PlayerView playerView = kinoActivity3.playerView;
                    if (playerView != null) {
                        playerView.hideController();
                    }
                    // Focus goes to vlcLayout when present and to the PlayerView otherwise, so key
                    // events reach a player view once the controls are gone.
                    View focusTarget = kinoActivity3.vlcLayout;
                    if (focusTarget == null) {
                        focusTarget = kinoActivity3.playerView;
                    }
                    if (focusTarget != null) {
                        focusTarget.requestFocus();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
