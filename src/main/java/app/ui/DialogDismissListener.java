/*
 * Restores the host screen after a dialog closes.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import eu.belvavo.app.KinoActivity;
import eu.belvavo.app.BeltatorPlayerActivity;

/**
 * On dismiss, clears dialogOpen, shows the controls and returns focus to button when one was
 * given. Kind 0 expects a KinoActivity host; any other kind expects an BeltatorPlayerActivity.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final AppCompatActivity target;
    public final Button button;
    public final int kind;

    /**
     * The host must match kind; the cast happens in onDismiss, so a mismatch throws
     * ClassCastException at dismiss time rather than here. button may be null.
     */
    public DialogDismissListener(AppCompatActivity host, Button button, int kind) {
        this.kind = kind;
        this.target = host;
        this.button = button;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Both branches run the same steps in one order: clear dialogOpen, show the controls, then
        // move focus, so the button receives focus only after the controls are shown.
        switch (this.kind) {
            case 0:
                KinoActivity kinoActivity = (KinoActivity) this.target;
                kinoActivity.dialogOpen = false;
                kinoActivity.showControls(true);
                View view = this.button;
                // With no button, focus is left wherever the framework places it.
                if (view != null) {
                    view.requestFocus();
                    return;
                }
                return;
            default:
                BeltatorPlayerActivity beltatorPlayerActivity = (BeltatorPlayerActivity) this.target;
                beltatorPlayerActivity.dialogOpen = false;
                beltatorPlayerActivity.setOverlayVisible(true);
                View view2 = this.button;
                if (view2 != null) {
                    view2.requestFocus();
                    return;
                }
                return;
        }
    }
}
