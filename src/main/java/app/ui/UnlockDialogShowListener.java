/*
 * Replaces the handler of a dialog's positive button once the dialog is shown. It installs a
 * ChannelLockListener built from the stored confirm callback, activity, dialog, input field and
 * confirmEmpty flag, plus the stored value.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import kotlin.jvm.functions.Function0;

/**
 * Takes over the positive button of the dialog once it is shown. kind 0 carries a Channel in value
 * and kind 1 a String.
 */
public final class UnlockDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText input;
    public final Activity activity;
    public final boolean confirmEmpty;
    public final Object value;
    public final Function0 onConfirm;
    public final int kind;

    /**
     * The Channel overload sets kind 0 and the String overload below sets kind 1, so the argument
     * type alone picks the branch in onShow.
     */
    public UnlockDialogShowListener(Function0 onConfirm, Activity activity, AlertDialog alertDialog, EditText editText, Channel channel, boolean confirmEmpty) {
        this.kind = 0;
        this.dialog = alertDialog;
        this.activity = activity;
        this.input = editText;
        this.value = channel;
        this.confirmEmpty = confirmEmpty;
        this.onConfirm = onConfirm;
    }

    public UnlockDialogShowListener(Function0 onConfirm, Activity activity, AlertDialog alertDialog, EditText editText, String name, boolean confirmEmpty) {
        this.kind = 1;
        this.dialog = alertDialog;
        this.input = editText;
        this.activity = activity;
        this.confirmEmpty = confirmEmpty;
        this.value = name;
        this.onConfirm = onConfirm;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // value is cast according to kind. A mismatched constructor would fail here with
        // ClassCastException.
        if (this.kind != 0) {
            AlertDialog alertDialog = this.dialog;
            // -1 is DialogInterface.BUTTON_POSITIVE; the dialog's buttons exist only after it has
            // been created, which showing it does, so the lookup runs in onShow.
            View button = alertDialog.getButton(-1);
            // Setting the button's own click listener replaces the dialog's default handling,
            // which would otherwise dismiss the dialog on every press.
            button.setOnClickListener(
                new ChannelLockListener(this.onConfirm, this.activity, alertDialog, this.input, (String) this.value, this.confirmEmpty));
        } else {
            AlertDialog alertDialog2 = this.dialog;
            View button = alertDialog2.getButton(-1);
            button.setOnClickListener(
                new ChannelLockListener(this.onConfirm, this.activity, alertDialog2, this.input, (Channel) this.value, this.confirmEmpty));
        }
    }
}
