/*
 * Applies a Webshare login attempt's result on the UI thread. The input field is cleared in both
 * cases. Then either the account button's description and a localized status are set, or the
 * status shows the error message.
 */
package app.common;

import android.widget.EditText;
import android.widget.ImageButton;

import eu.belvavo.app.BeltatorActivity;

/** The Webshare login's outcome on the UI thread: kind 4 signed in, kind 5 failed. */
public final class WebshareLoginResult implements Runnable {
    public final int kind;
    public final EditText input;
    public final BeltatorActivity activity;
    /**
     * The type depends on kind: an ImageButton for kind 4 and an Exception for any other kind. A
     * mismatched pair throws ClassCastException in run.
     */
    public final Object extra;

    public WebshareLoginResult(EditText input, BeltatorActivity activity, Object extra, int kind) {
        this.kind = kind;
        this.input = input;
        this.activity = activity;
        this.extra = extra;
    }

    @Override
    public final void run() {
        BeltatorActivity activity = this.activity;
        input.getText().clear();
        if (kind == 4) {
            ((ImageButton) extra).setContentDescription("Webshare");
            activity.status.setText(activity.localized("Webshare prihlásený", "Webshare přihlášen", "Webshare bejelentkezve"));
        } else {
            activity.status.setText("Webshare: " + ((Exception) extra).getMessage());
        }
    }
}
