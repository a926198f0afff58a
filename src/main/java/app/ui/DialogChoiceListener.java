package app.ui;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

/**
 * Routes a dialog choice to callback. The kind is fixed at construction and decides what is
 * passed on and whether the dialog is closed.
 */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Function1 callback;

    public DialogChoiceListener(Function1 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Function1 callback = this.callback;
        switch (this.kind) {
            case 0:
                // Kind 0 and the default pass the clicked item index on, then dismiss the
                // dialog.
                callback.invoke(which);
                dialogInterface.dismiss();
                return;
            case 1:
                // Kind 1 ignores the clicked item, always passes 0L and does not dismiss.
                callback.invoke(0L);
                return;
            default:
                callback.invoke(which);
                dialogInterface.dismiss();
                return;
        }
    }
}
