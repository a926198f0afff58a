package app.dialogs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.beltator.BeltatorUtils;
import app.ui.ChannelPrefs;
import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.R;
import kotlin.jvm.functions.Function0;

/**
 * Positive button of the guide's parental PIN prompt (showPinDialog): a wrong PIN keeps the dialog
 * open, the right one closes it and runs the protected action.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    public final GuideActivity activity;
    public final EditText input;
    public final AlertDialog dialog;
    public final Function0 onConfirm;
    public final int kind;

    public ConfirmClickListener(GuideActivity activity, EditText input, AlertDialog dialog, Function0 onConfirm, int kind) {
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
        this.onConfirm = onConfirm;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (!ChannelPrefs.checkPin(activity, input.getText().toString())) {
            BeltatorUtils.makeToast(activity, R.string.bad_channel_pin).show();
            input.selectAll();
            return;
        }
        dialog.dismiss();
        onConfirm.invoke();
    }
}
