/*
 * Bridges a start-position callback to one of three ways of opening a file: a Webshare resolve, a
 * FastShare resolve that needs stored credentials, or a direct launch of the player activity with
 * the URL. Each constructor fixes the mode and fills the shared key, fileId, payload and title
 * fields. invoke, called with the start time in milliseconds, reads them back according to the
 * mode and returns Unit.
 */
package app.ui;

import android.content.Intent;
import android.widget.TextView;

import app.beltator.BeltatorUtils;

import eu.belvavo.app.BeltatorActivity;
import eu.belvavo.app.BeltatorPlayerActivity;
import eu.belvavo.app.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Opens a file once the start position in milliseconds is known.
 */
public final class FileOpener implements Function1 {
    /**
     * Mode 0 carries a Session payload, with the Webshare ident in key and the file name in
     * fileId. Mode 1 carries a URL and chooses the route by key, the provider.
     */
    public final int mode;
    public final BeltatorActivity activity;
    public final String key;
    public final String fileId;
    /**
     * Session in mode 0, URL string in mode 1; invoke casts it back according to the mode.
     */
    public final Object payload;
    public final String title;

    /**
     * This constructor yields mode 0. The one with provider first yields mode 1.
     */
    public FileOpener(BeltatorActivity activity, String ident, String fileName, Session session, String fullTitle) {
        this.mode = 0;
        this.activity = activity;
        this.key = ident;
        this.fileId = fileName;
        this.payload = session;
        this.title = fullTitle;
    }

    @Override
    public final Object invoke(Object start) {
        Object payload = this.payload;
        int mode = this.mode;
        // start must be a non-null Long start position in milliseconds. Unboxing null throws.
        Long startPosition = (Long) start;
        switch (mode) {
            case 0:
                {
                    long startMs = startPosition;
                    String ident = this.key;
                    // Mode 0 requires both ident and file name; a null one throws here before
                    // resolveWebshare is reached.
                    Intrinsics.checkNotNull(ident);
                    String fileName = this.fileId;
                    Intrinsics.checkNotNull(fileName);
                    this.activity.resolveWebshare(ident, fileName, (Session) payload, this.title, startMs);
                    return Unit.INSTANCE;
                }
            default:
                {
                    long startMs = startPosition;
                    String key = this.key;
                    // Only the exact, case-sensitive provider "fs" takes the FastShare route;
                    // every other provider goes straight to the player.
                    boolean fastShare = key.equals("fs");
                    String fileId = this.fileId;
                    String title = this.title;
                    String url = (String) payload;
                    BeltatorActivity activity = this.activity;
                    if (fastShare) {
                        Account credentials = BeltatorUtils.loadCredentials(activity);
                        // Without saved credentials nothing is opened and the status line asks for
                        // a login; if the status view was never set, this throws instead.
                        if (credentials == null) {
                            TextView view = activity.status;
                            if (view == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("status");
                                throw null;
                            }
                            view.setText(activity.getString(R.string.ui_fs_login_needed));
                        } else {
                            // The title is passed twice, inside the FastShareFile and as a
                            // separate argument.
                            activity.resolveFastShare(new FastShareFile(fileId, title, "", "", url), credentials, startMs, title);
                        }
                    } else {
                        // The file ident extra joins provider and file id with an underscore, e.g.
                        // provider "xy" and id "42" give "xy_42".
                        activity.startActivity(new Intent(activity, BeltatorPlayerActivity.class).putExtra("beltator_url", url)
                                .putExtra("beltator_title", title).putExtra("beltator_file_ident", key + "_" + fileId)
                                .putExtra("beltator_start_ms", startMs));
                    }
                    return Unit.INSTANCE;
                }
        }
    }

    /**
     * Mode 1 constructor; putting the provider first is what distinguishes it from the mode 0
     * signature.
     */
    public FileOpener(String provider, BeltatorActivity activity, String fileId, String title, String url) {
        this.mode = 1;
        this.key = provider;
        this.activity = activity;
        this.fileId = fileId;
        this.title = title;
        this.payload = url;
    }
}
