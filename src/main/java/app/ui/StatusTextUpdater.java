package app.ui;

import android.widget.TextView;

import eu.belvavo.app.BeltatorActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Writes an error message into the activity's status text. kind picks the prefix, and error must
 * be non-null.
 */
public final class StatusTextUpdater implements Runnable {
    public final int kind;
    public final BeltatorActivity activity;
    public final Exception error;

    public StatusTextUpdater(int kind, BeltatorActivity beltatorActivity, Exception exc) {
        this.kind = kind;
        this.activity = beltatorActivity;
        this.error = exc;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final Exception exc = this.error;
        final BeltatorActivity beltatorActivity = this.activity;
        switch (this.kind) {
            // Cases 0, 1 and 2 produce the same "FastShare: " text.
            case 0: {
                TextView textView = beltatorActivity.status;
                if (textView == null) {
                    // An unset status view throws here instead of the text being skipped.
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                textView.setText("FastShare: " + exc.getMessage());
                return;
            }
            case 1: {
                TextView textView = beltatorActivity.status;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                textView.setText("FastShare: " + exc.getMessage());
                return;
            }
            case 2: {
                TextView textView = beltatorActivity.status;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                textView.setText("FastShare: " + exc.getMessage());
                return;
            }
            case 3: {
                TextView textView = beltatorActivity.status;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                // Three prefixed variants of the message go to localized, which returns the one
                // set.
                textView.setText(beltatorActivity.localized(
                    "Prehrávanie: " + exc.getMessage(),
                    "Přehrávání: " + exc.getMessage(),
                    "Lejátszás: " + exc.getMessage()));
                return;
            }
            case 4: {
                int i = BeltatorActivity.MAX_PER_PAGE_SENTINEL;
                // Cases 4, 5 and the default leave the text alone once the activity is finishing.
                // Cases 0 to 3 always write it.
                if (!beltatorActivity.isFinishing()) {
                    TextView textView = beltatorActivity.status;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    textView.setText(beltatorActivity.localized(
                        "Obľúbené: " + exc.getMessage(),
                        "Oblíbené: " + exc.getMessage(),
                        "Kedvencek: " + exc.getMessage()));
                }
                return;
            }
            case 5: {
                int i = BeltatorActivity.MAX_PER_PAGE_SENTINEL;
                if (!beltatorActivity.isFinishing()) {
                    TextView textView = beltatorActivity.status;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    textView.setText(beltatorActivity.localized(
                        "Katalóg FastShare: " + exc.getMessage(),
                        "Katalog FastShare: " + exc.getMessage(),
                        "FastShare-katalógus: " + exc.getMessage()));
                }
                return;
            }
            default:
                // Cleared even when the activity is finishing, before the finishing check.
                beltatorActivity.autoplayPending = false;
                if (!beltatorActivity.isFinishing()) {
                    TextView textView = beltatorActivity.status;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    textView.setText("Detail: " + exc.getMessage());
                }
                return;
        }
    }
}
