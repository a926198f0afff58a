/*
 * Wires the PIN dialog's positive button once the dialog is on screen, because getButton returns
 * null before show. The click then goes to ActionClickListener with the input field, activity,
 * dialog and kind 0.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import eu.belvavo.app.GuideActivity;

public final class SetPinDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText input;
    public final GuideActivity activity;

    public SetPinDialogShowListener(AlertDialog dialog, EditText editText, GuideActivity guideActivity) {
        this.dialog = dialog;
        this.input = editText;
        this.activity = guideActivity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        GuideActivity guideActivity = activity;
        AlertDialog alertDialog = dialog;
        View positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // This replaces AlertDialog's own handler, so the dialog no longer closes by itself on
        // this click.
        positiveButton.setOnClickListener(
                new ActionClickListener(input, guideActivity, alertDialog, 0));
    }
}
