/*
 * Groups several guide-screen actions behind one Function0, and the kind picks one per call. Two
 * kinds build adapters: the channel adapter is wired to GuideAdapterCallback instances and to a
 * kind 0 instance of this class, and the program adapter takes a ProgramCallback. Other kinds move
 * focus to the channel list, open a keychain text-entry dialog, or ask for log-out confirmation.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.EditText;

import app.databinding.GuideBinding;
import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.R;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * Lazy factories and actions for the guide screen. The kind given at construction picks which one
 * runs.
 */
public final class GuideInitializer implements Function0 {
    public final int kind;
    public final GuideActivity activity;

    public GuideInitializer(GuideActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // binding is read again before each use and throws
                // UninitializedPropertyAccessException if it is still unset.
                GuideBinding guideBinding = activity.binding;
                if (guideBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                // The list is made focusable, in touch mode too, before requestFocus, because
                // requestFocus fails on a view that cannot take focus in the current mode.
                guideBinding.channelList.setFocusable(true);
                GuideBinding guideBinding2 = activity.binding;
                if (guideBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                guideBinding2.channelList.setFocusableInTouchMode(true);
                GuideBinding guideBinding3 = activity.binding;
                if (guideBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                guideBinding3.channelList.requestFocus();
                return Unit.INSTANCE;
            case 1:
                // Callback ids 0 to 4 map to selection debounce, open, refresh, options dialog and
                // channel number. Kind 0 here supplies the focus action.
                return new GuideAdapter(new GuideAdapterCallback(activity, 0), new GuideAdapterCallback(activity, 1), null, new GuideAdapterCallback(activity, 2), new GuideInitializer(activity, 0), false, false, new GuideAdapterCallback(activity, 3), new GuideAdapterCallback(activity, 4), false, 1224);
            case 2:
                // The program adapter gets a ProgramCallback with id 1 bound to this activity.
                return new ProgramAdapter(new ProgramCallback(1, activity), null, false, 13);
            case 3:
                EditText editText = new EditText(activity);
                editText.setInputType(18);
                editText.setHint(activity.getString(R.string.channel_keychain_desc));
                editText.setSingleLine(true);
                // The positive button has no listener at creation. The dialog and the field go to
                // SetPinDialogShowListener, which runs when the dialog is shown.
                AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.channel_keychain)).setMessage(activity.getString(R.string.channel_keychain_desc_long)).setView(editText).setNegativeButton(activity.getString(R.string.action_close), null).setPositiveButton(activity.getString(R.string.channel_keychain_unlock_desc), null).create();
                dialog.setOnShowListener(new SetPinDialogShowListener(dialog, editText, activity));
                dialog.show();
                // Focus moves to the field after show, so typing can start at once.
                editText.requestFocus();
                return Unit.INSTANCE;
            default:
                // Confirming log-out runs GuideDialogClickListener kind 8 on this activity.
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.log_out_title)).setMessage(activity.getString(R.string.log_out_desc)).setNegativeButton(activity.getString(R.string.action_close), null).setPositiveButton(activity.getString(R.string.log_out), new GuideDialogClickListener(activity, 8)).show();
                return Unit.INSTANCE;
        }
    }
}
