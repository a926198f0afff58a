/*
 * Writes an error message into the activity's status text, with kind choosing the prefix and
 * whether the activity's state matters. Kinds 0 to 3 always write, kinds 4 and 5 write only while
 * the activity is not finishing, and any other kind also clears autoplayPending first.
 */
package app.ui;

import android.widget.TextView;

import eu.belvavo.app.BeltatorActivity;
import kotlin.jvm.internal.Intrinsics;

public final class StatusTextUpdater implements Runnable {
    public final int kind;
    public final BeltatorActivity activity;
    /**
     * Only its message is shown; a null message appears as the text null.
     */
    public final Exception error;

    public StatusTextUpdater(int kind, BeltatorActivity activity, Exception error) {
        this.kind = kind;
        this.activity = activity;
        this.error = error;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final Exception error = this.error;
        final BeltatorActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                TextView textView = activity.status;
                // status is a late-initialized property: a null value throws an
                // UninitializedPropertyAccessException naming it, so the throw null after it is
                // never reached.
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                // Kinds 0, 1 and 2 all produce the same FastShare-prefixed text.
                textView.setText("FastShare: " + error.getMessage());
                return;
            }
            case 1: {
                TextView textView = activity.status;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                textView.setText("FastShare: " + error.getMessage());
                return;
            }
            case 2: {
                TextView textView = activity.status;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                textView.setText("FastShare: " + error.getMessage());
                return;
            }
            case 3: {
                TextView textView = activity.status;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                // localized receives three variants of the message with different prefixes, and
                // its return value becomes the text.
                textView.setText(activity.localized(
                    "Prehrávanie: " + error.getMessage(),
                    "Přehrávání: " + error.getMessage(),
                    "Lejátszás: " + error.getMessage()));
                return;
            }
            case 4: {
                // Skipped while the activity is finishing, so a closing screen gets no status
                // update.
                if (!activity.isFinishing()) {
                    TextView textView = activity.status;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    textView.setText(activity.localized(
                        "Obľúbené: " + error.getMessage(),
                        "Oblíbené: " + error.getMessage(),
                        "Kedvencek: " + error.getMessage()));
                }
                return;
            }
            case 5: {
                if (!activity.isFinishing()) {
                    TextView textView = activity.status;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    textView.setText(activity.localized(
                        "Katalóg FastShare: " + error.getMessage(),
                        "Katalog FastShare: " + error.getMessage(),
                        "FastShare-katalógus: " + error.getMessage()));
                }
                return;
            }
            default:
                // Cleared before the finishing check, so the flag is reset even when no text is
                // written; e.g. kind 6 on a finishing activity only clears the flag.
                activity.autoplayPending = false;
                if (!activity.isFinishing()) {
                    TextView textView = activity.status;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    textView.setText("Detail: " + error.getMessage());
                }
                return;
        }
    }
}
