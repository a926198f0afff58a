/*
 * Handles a button press in one of the Beltator activity's dialogs, choosing between closing the
 * activity and forgetting the stored FastShare login by the mode fixed at construction. The
 * removal path changes three pieces of activity state in order: the private preferences file, the
 * hasFastShareSession flag and the status text view.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import eu.belvavo.app.BeltatorActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog click listener: mode 0 finishes the activity, any other mode removes the stored
 * FastShare secret and reports it in the status line.
 */
public final class BeltatorClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final BeltatorActivity activity;

    public BeltatorClickListener(BeltatorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                this.activity.finish();
                break;
            default:
                BeltatorActivity beltatorActivity = this.activity;
                Intrinsics.checkNotNullParameter(beltatorActivity, "context");
                SharedPreferences prefs = beltatorActivity.getSharedPreferences("beltator_fastshare_private", 0);
                // apply() writes the removal asynchronously. The in-memory flag below is cleared
                // straight after, so the activity stops treating the session as present at once.
                prefs.edit().remove("secret").apply();
                beltatorActivity.hasFastShareSession = false;
                TextView statusText = beltatorActivity.status;
                // status must already be set by the activity. Reading it earlier throws instead of
                // skipping the message, and by then the secret has already been removed.
                if (statusText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                statusText.setText(beltatorActivity.localized("FastShare \u00fa\u010det odstr\u00e1nen\u00fd", "\u00da\u010det FastShare odstran\u011bn", "FastShare-fi\u00f3k elt\u00e1vol\u00edtva"));
                break;
        }
    }
}
