/*
 * Attaches the confirm behaviour to the dialog's positive button once the dialog is on screen.
 * From then on a click on that button goes to ConfirmClickListener with kind 2, which also
 * receives the input field and the dialog itself.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import eu.belvavo.app.GuideActivity;

import app.dialogs.ConfirmClickListener;
import kotlin.jvm.functions.Function0;

/**
 * Wires the positive button after show, when getButton no longer returns null.
 * ConfirmClickListener gets the input, onConfirm and kind 2.
 */
public final class ConfirmDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final GuideActivity activity;
    public final EditText input;
    public final Function0 onConfirm;

    public ConfirmDialogShowListener(AlertDialog dialog, GuideActivity guideActivity, EditText editText, Function0 onConfirm) {
        this.dialog = dialog;
        this.activity = guideActivity;
        this.input = editText;
        this.onConfirm = onConfirm;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        GuideActivity guideActivity = activity;
        AlertDialog alertDialog = dialog;
        View positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // A listener set on the Button itself replaces AlertDialog's built-in handler. After this,
        // a click no longer dismisses the dialog automatically; only ConfirmClickListener decides
        // what happens.
        positiveButton.setOnClickListener(
                new ConfirmClickListener(
                        guideActivity, input, alertDialog, onConfirm, 2));
    }
}
