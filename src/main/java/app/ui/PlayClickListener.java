/*
 * Dialog button handler that starts playback of a saved item through one of two resolvers. When
 * kind is "fs", it loads stored account credentials, reads a saved download URL from the resume
 * prefs, wraps it in a FastShareFile and calls resolveFastShare; any other kind loads a saved
 * session and calls resolveWebshare with the ident. Missing credentials or a missing URL end the
 * click with a styled message dialog instead of playback.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.webshare.WebshareUtils;
import app.beltator.BeltatorUtils;
import eu.belvavo.app.BeltatorActivity;
import eu.belvavo.app.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PlayClickListener implements DialogInterface.OnClickListener {
    /**
     * Only the exact value "fs" selects the first path; kind must be non-null, because equals is
     * called on it.
     */
    public final String kind;
    public final BeltatorActivity activity;
    /**
     * Read only on the "fs" path, as the key stem for the saved URL.
     */
    public final String prefix;
    public final String ident;
    public final String title;
    public final long startMs;
    public final String displayName;
    /**
     * Not run by this listener; it is handed to the retry button of the missing-link dialog.
     */
    public final MediaOpenAction retry;

    public PlayClickListener(String kind, BeltatorActivity beltatorActivity, String prefix, String ident, String title, long startMs, String displayName, MediaOpenAction mediaOpenAction) {
        this.kind = kind;
        this.activity = beltatorActivity;
        this.prefix = prefix;
        this.ident = ident;
        this.title = title;
        this.startMs = startMs;
        this.displayName = displayName;
        this.retry = mediaOpenAction;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        boolean equals = this.kind.equals("fs");
        BeltatorActivity beltatorActivity = this.activity;
        String ident = this.ident;
        String title = this.title;
        long startMs = this.startMs;
        String displayName = this.displayName;
        if (equals) {
            Account loadCredentials = BeltatorUtils.loadCredentials(beltatorActivity);
            if (loadCredentials == null) {
                // The OK button has no listener, so it only closes the message and nothing is
                // retried.
                AlertDialog.Builder positiveButton = new AlertDialog.Builder(beltatorActivity).setMessage(beltatorActivity.getString(R.string.ui_fs_login_needed)).setPositiveButton("OK", null);
                Intrinsics.checkNotNullExpressionValue(positiveButton, "setPositiveButton(...)");
                WebshareUtils.showStyledDialog(positiveButton);
                return;
            }
            // Reads the URL stored under prefix + "_fs_url", e.g. prefix "skt_42" reads
            // "skt_42_fs_url". A null or blank value offers retry through RetryClickListener instead
            // of playing.
            String fastShareUrl = beltatorActivity.getResumePrefs().getString(this.prefix + "_fs_url", null);
            if (fastShareUrl == null || StringsKt.isBlank(fastShareUrl)) {
                AlertDialog.Builder negativeButton = new AlertDialog.Builder(beltatorActivity).setMessage(beltatorActivity.getString(R.string.ui_fs_link_missing)).setPositiveButton(beltatorActivity.getString(R.string.ui_search_again), new RetryClickListener(this.retry, 1)).setNegativeButton(beltatorActivity.getString(R.string.ui_close_dialog), null);
                Intrinsics.checkNotNullExpressionValue(negativeButton, "setNegativeButton(...)");
                WebshareUtils.showStyledDialog(negativeButton);
                return;
            }
            // ident becomes the file id and title its name; size and resolution are left empty,
            // since only the URL is read from the prefs.
            beltatorActivity.resolveFastShare(new FastShareFile(ident, title, "", "", fastShareUrl), loadCredentials, startMs, displayName);
            return;
        }
        Session loadSavedCredentials = WebshareUtils.loadSavedCredentials(beltatorActivity);
        if (loadSavedCredentials == null) {
            AlertDialog.Builder loginPrompt = new AlertDialog.Builder(beltatorActivity).setMessage(beltatorActivity.getString(R.string.ui_ws_login_needed)).setPositiveButton("OK", null);
            Intrinsics.checkNotNullExpressionValue(loginPrompt, "setPositiveButton(...)");
            WebshareUtils.showStyledDialog(loginPrompt);
            return;
        }
        // The argument order differs from resolveFastShare: here the session comes before
        // displayName, and startMs is last.
        beltatorActivity.resolveWebshare(ident, title, loadSavedCredentials, displayName, startMs);
    }
}
