/*
 * Handles a click in one of three ways picked by kind. Kind 0 checks that an EditText holds a
 * four-digit parental PIN. If it does, it saves the result of ChannelPrefs.sha256Hex(pin) to the
 * "ui_state" preferences, dismisses the dialog, sets BeltatorUtils.unlockedChannel to null and
 * shows a confirmation. Any other input only shows the pin_4_digits toast. Kind 1 and the default
 * kind keep one activated button on touch devices that are not TVs, then run the Function0 held in
 * payload.
 */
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
                // The text is used as typed, without trimming, so a leading or trailing space
                // fails the length or digit check.
                String pin = ((EditText) target).getText().toString();
                // The parental PIN must be exactly four digits.
                if (pin.length() == 4) {
                    // The loop leaves in one of two ways: through the return after saving, or
                    // through break at the first non-digit. For example, "12a4" breaks at index 2.
                    // Character.isDigit also accepts digits from other Unicode scripts.
                    int digitIndex = 0;
                    while (true) {
                        if (digitIndex >= pin.length()) {
                            Context context = (GuideActivity) extra;
                            Intrinsics.checkNotNullParameter(context, "c");
                            // Mode 0 is Context.MODE_PRIVATE. The value stored is the output of
                            // ChannelPrefs.sha256Hex, not the typed PIN, and apply writes it
                            // without waiting for the disk.
                            context.getSharedPreferences("ui_state", 0).edit().putString("parental_pin_hash", ChannelPrefs.sha256Hex(pin)).apply();
                            ((AlertDialog) payload).dismiss();
                            BeltatorUtils.unlockedChannel = null;
                            String savedMessage = context.getString(R.string.pin_saved);
                            Intrinsics.checkNotNullExpressionValue(savedMessage, "getString(...)");
                            BeltatorUtils.makeStyledToast(context, savedMessage, 0).show();
                            return;
                        } else {
                            if (!Character.isDigit(pin.charAt(digitIndex))) {
                                break;
                            }
                            digitIndex++;
                        }
                    }
                    // Reached when a non-digit breaks the loop. The branch below covers a wrong
                    // length, and both paths show the same message.
                    Context guideActivity = (GuideActivity) extra;
                    String errorMessage = guideActivity.getString(R.string.pin_4_digits);
                    Intrinsics.checkNotNullExpressionValue(errorMessage, "getString(...)");
                    BeltatorUtils.makeStyledToast(guideActivity, errorMessage, 0).show();
                    return;
                }
                Context guideActivity = (GuideActivity) extra;
                String errorMessage = guideActivity.getString(R.string.pin_4_digits);
                Intrinsics.checkNotNullExpressionValue(errorMessage, "getString(...)");
                BeltatorUtils.makeStyledToast(guideActivity, errorMessage, 0).show();
                return;
            case 1:
                KinoActivity kinoActivity = (KinoActivity) target;
                if (BeltatorUtils.hasTouchscreen(kinoActivity) && !BeltatorUtils.isTvDevice(kinoActivity)) {
                    // Exactly one button stays marked. The stored previous button is deactivated
                    // unless it is null or is this same button, and then this button is stored and
                    // activated. Without a touchscreen, or on a TV device, no button state
                    // changes.
                    View previousButton = kinoActivity.focusedButton;
                    Button button = (Button) extra;
                    if (previousButton != button && previousButton != null) {
                        previousButton.setActivated(false);
                    }
                    kinoActivity.focusedButton = button;
                    button.setActivated(true);
                }
                ((Function0) payload).invoke();
                return;
            // Any kind other than 0 and 1 lands here.
            default:
                // Same steps as kind 1, but using BeltatorPlayerActivity.selectedButton. The
                // payload action runs on every device type, whether or not any button state
                // changed.
                BeltatorPlayerActivity beltatorPlayerActivity = (BeltatorPlayerActivity) target;
                if (BeltatorUtils.hasTouchscreen(beltatorPlayerActivity) && !BeltatorUtils.isTvDevice(beltatorPlayerActivity)) {
                    View previousButton = beltatorPlayerActivity.selectedButton;
                    Button button = (Button) extra;
                    if (previousButton != button && previousButton != null) {
                        previousButton.setActivated(false);
                    }
                    beltatorPlayerActivity.selectedButton = button;
                    button.setActivated(true);
                }
                ((Function0) payload).invoke();
                return;
        }
    }
}
