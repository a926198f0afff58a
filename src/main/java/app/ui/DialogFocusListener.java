/*
 * Show listener that moves focus to the dialog's negative button once the dialog appears.
 */
package app.ui;

public final class DialogFocusListener implements android.content.DialogInterface.OnShowListener {
    public final android.app.AlertDialog dialog;

    public DialogFocusListener(android.app.AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    // Focuses the negative button when the dialog is shown
    @Override
    public final void onShow(android.content.DialogInterface dialogInterface) {
        // -2 is DialogInterface.BUTTON_NEGATIVE; getButton returns null when that button was not
        // set.
        android.view.View button = this.dialog.getButton(-2);
        if (button != null) {
            button.requestFocus();
        }
    }
}
