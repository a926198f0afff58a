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
 * Lazy factories and actions for the guide screen. The id given at construction picks which one
 * runs.
 */
public final class GuideInitializer implements Function0 {
    public final int $r8$classId;
    public final GuideActivity this$0;

    public GuideInitializer(GuideActivity guideActivity, int i) {
        this.$r8$classId = i;
        this.this$0 = guideActivity;
    }

    @Override
    public final Object invoke() {
        switch ($r8$classId) {
            case 0:
                GuideActivity this$0 = this.this$0;
                GuideBinding guideBinding = this$0.binding;
                // Each binding access is checked separately, and it throws if the binding field is
                // not set yet.
                if (guideBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                guideBinding.channelList.setFocusable(true);
                GuideBinding guideBinding2 = this$0.binding;
                if (guideBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                // Focusable in touch mode as well, so requestFocus also works in touch mode.
                guideBinding2.channelList.setFocusableInTouchMode(true);
                GuideBinding guideBinding3 = this$0.binding;
                if (guideBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                guideBinding3.channelList.requestFocus();
                return Unit.INSTANCE;
            case 1:
                GuideActivity this$02 = this.this$0;
                int i2 = GuideActivity.DEFAULT_INDEX;
                // Callback ids 0 to 4 map to selection debounce, open, refresh, options dialog and
                // channel number. Id 0 here supplies the focus action.
                return new GuideAdapter(new GuideAdapterCallback(this$02, 0), new GuideAdapterCallback(this$02, 1), null, new GuideAdapterCallback(this$02, 2), new GuideInitializer(this$02, 0), false, false, new GuideAdapterCallback(this$02, 3), new GuideAdapterCallback(this$02, 4), false, 1224);
            case 2:
                GuideActivity this$03 = this.this$0;
                int i3 = GuideActivity.DEFAULT_INDEX;
                return new ProgramAdapter(new ProgramCallback(1, this$03), null, false, 13);
            case 3:
                GuideActivity this$04 = this.this$0;
                int i4 = GuideActivity.DEFAULT_INDEX;
                this$04.getClass();
                EditText editText = new EditText(this$04);
                // Input type 18 is a numeric password field, so digits are entered hidden.
                editText.setInputType(18);
                editText.setHint(this$04.getString(R.string.channel_keychain_desc));
                editText.setSingleLine(true);
                // The positive button gets no listener here. The show listener receives the dialog
                // and the field, so its handling happens only after the dialog is shown.
                AlertDialog create = new AlertDialog.Builder(this$04).setTitle(this$04.getString(R.string.channel_keychain)).setMessage(this$04.getString(R.string.channel_keychain_desc_long)).setView(editText).setNegativeButton(this$04.getString(R.string.action_close), null).setPositiveButton(this$04.getString(R.string.channel_keychain_unlock_desc), null).create();
                create.setOnShowListener(new DialogShowListener2(create, editText, this$04));
                create.show();
                // Focus is requested after show() so the field exists in the dialog window.
                editText.requestFocus();
                return Unit.INSTANCE;
            default:
                GuideActivity this$05 = this.this$0;
                int i5 = GuideActivity.DEFAULT_INDEX;
                this$05.getClass();
                // Log-out is confirmed first. Only the positive button acts.
                new AlertDialog.Builder(this$05).setTitle(this$05.getString(R.string.log_out_title)).setMessage(this$05.getString(R.string.log_out_desc)).setNegativeButton(this$05.getString(R.string.action_close), null).setPositiveButton(this$05.getString(R.string.log_out), new GuideDialogClickListener(this$05, 8)).show();
                return Unit.INSTANCE;
        }
    }
}
