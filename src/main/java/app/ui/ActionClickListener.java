package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.KinoActivity;
import eu.belvavo.app.R;
import eu.belvavo.app.BeltatorPlayerActivity;

import app.beltator.BeltatorUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * One click listener for three actions, chosen by kind. The casts of target, extra and
 * payload depend on it: 0 uses EditText, GuideActivity, AlertDialog; 1 uses KinoActivity; others
 * use BeltatorPlayerActivity.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final KeyEvent.Callback target;
    public final KeyEvent.Callback extra;
    public final Object payload;
    public final int kind;

    public ActionClickListener(KeyEvent.Callback target, KeyEvent.Callback extra, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.payload = payload;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                String string = ((EditText) target).getText().toString();
                // The parental PIN must be exactly four digits.
                if (string.length() == 4) {
                    int i2 = 0;
                    while (true) {
                        if (i2 >= string.length()) {
                            Context context = (GuideActivity) extra;
                            Intrinsics.checkNotNullParameter(context, "c");
                            // Only the SHA-256 hex of the PIN is stored. apply writes
                            // asynchronously.
                            context.getSharedPreferences("ui_state", 0).edit().putString("parental_pin_hash", ChannelPrefs.sha256Hex(string)).apply();
                            ((AlertDialog) payload).dismiss();
                            BeltatorUtils.unlockedChannel = null;
                            String string2 = context.getString(R.string.pin_saved);
                            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                            BeltatorUtils.makeStyledToast(context, string2, 0).show();
                            return;
                        } else {
                            // Character.isDigit also accepts non-ASCII digits, e.g. Arabic-Indic
                            // ones.
                            if (!Character.isDigit(string.charAt(i2))) {
                                break;
                            }
                            i2++;
                        }
                    }
                    // Reached when a character is not a digit. A wrong length (below) gives the
                    // same message.
                    Context context2 = (GuideActivity) extra;
                    String string3 = context2.getString(R.string.pin_4_digits);
                    Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                    BeltatorUtils.makeStyledToast(context2, string3, 0).show();
                    return;
                }
                Context context22 = (GuideActivity) extra;
                String string32 = context22.getString(R.string.pin_4_digits);
                Intrinsics.checkNotNullExpressionValue(string32, "getString(...)");
                BeltatorUtils.makeStyledToast(context22, string32, 0).show();
                return;
            case 1:
                KinoActivity kinoActivity = (KinoActivity) target;
                // The tapped button is highlighted only on touchscreen, non-TV devices, with at
                // most one button activated at a time. The action itself runs on every device.
                if (BeltatorUtils.hasTouchscreen(kinoActivity) && !BeltatorUtils.isTvDevice(kinoActivity)) {
                    View view2 = kinoActivity.focusedButton;
                    Button button = (Button) extra;
                    if (view2 != button && view2 != null) {
                        view2.setActivated(false);
                    }
                    kinoActivity.focusedButton = button;
                    button.setActivated(true);
                }
                ((Function0) payload).invoke();
                return;
            // Any kind other than 0 and 1 lands here.
            default:
                BeltatorPlayerActivity beltatorPlayerActivity = (BeltatorPlayerActivity) target;
                if (BeltatorUtils.hasTouchscreen(beltatorPlayerActivity) && !BeltatorUtils.isTvDevice(beltatorPlayerActivity)) {
                    View view3 = beltatorPlayerActivity.selectedButton;
                    Button button2 = (Button) extra;
                    if (view3 != button2 && view3 != null) {
                        view3.setActivated(false);
                    }
                    beltatorPlayerActivity.selectedButton = button2;
                    button2.setActivated(true);
                }
                ((Function0) payload).invoke();
                return;
        }
    }
}
