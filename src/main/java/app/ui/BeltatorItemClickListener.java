/*
 * Handles a tap in a picker dialog and passes the chosen entry to the activity's offerResume. Mode
 * 0 reads items as Webshare file records. It needs a non-blank ident and saved credentials, and
 * reports a problem on the activity's status line. Any other mode reads items as source records,
 * chooses a display name and a resume key, and builds a PlaybackLauncher. In both paths
 * offerResume receives a name, a source tag ("ws" or "skt"), a resume key and the FileOpener or
 * PlaybackLauncher for that entry.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import app.webshare.WebshareUtils;
import eu.belvavo.app.R;
import eu.belvavo.app.BeltatorActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Click handler for file and source picker dialogs. The id given at construction picks the
 * branch.
 */
public final class BeltatorItemClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 for file records, and any other value for source records.
     */
    public final int mode;
    /**
     * JSONObject entries, indexed by the dialog's which argument.
     */
    public final ArrayList items;
    public final BeltatorActivity activity;
    /**
     * Last fallback for a source's display name, and the title given to FileOpener.
     */
    public final String title;

    public BeltatorItemClickListener(ArrayList items, BeltatorActivity activity, String title, int mode) {
        this.mode = mode;
        this.items = items;
        this.activity = activity;
        this.title = title;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // getOrNull turns an out-of-range index into a silent no-op for file records. The
                // source branch uses get, which throws IndexOutOfBoundsException instead.
                JSONObject file = (JSONObject) CollectionsKt.getOrNull(this.items, which);
                if (file != null) {
                    String fileIdent = file.optString("ident");
                    String filename = file.optString("filename");
                    Intrinsics.checkNotNull(fileIdent);
                    BeltatorActivity activity = this.activity;
                    // A record without an ident cannot be opened, so a localized message is shown
                    // and nothing else happens.
                    if (StringsKt.isBlank(fileIdent)) {
                        TextView status = activity.status;
                        if (status == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("status");
                            throw null;
                        }
                        status.setText(activity.localized("Súbor nemá identifikátor", "Soubor nemá identifikátor", "A fájlnak nincs azonosítója"));
                        return;
                    }
                    // Without saved credentials the file is not opened, and the credentials
                    // message appears both on the status line and in a dialog with an OK button.
                    Session session = WebshareUtils.loadSavedCredentials(activity);
                    if (session == null) {
                        TextView status = activity.status;
                        if (status == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("status");
                            throw null;
                        }
                        status.setText(activity.getString(R.string.webshare_credentials));
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.webshare_credentials)).setPositiveButton("OK", null);
                        Intrinsics.checkNotNullExpressionValue(builder, "setPositiveButton(...)");
                        WebshareUtils.showStyledDialog(builder);
                        return;
                    }
                    Intrinsics.checkNotNull(filename);
                    // The "ws" tag and the file ident form the resume key, and FileOpener receives
                    // the session loaded above.
                    activity.offerResume(filename, "ws", fileIdent, new FileOpener(activity, fileIdent, filename, session, this.title));
                    return;
                }
                return;
            default:
                ArrayList sources = this.items;
                Object entry = sources.get(which);
                Intrinsics.checkNotNullExpressionValue(entry, "get(...)");
                JSONObject source = (JSONObject) entry;
                String url = source.optString("url");
                String name = source.optString("title");
                // The name falls back from title to original_title to this.title. For example, an
                // entry whose title and original_title are both blank is shown as this.title.
                if (StringsKt.isBlank(name)) {
                    name = source.optString("original_title");
                }
                if (StringsKt.isBlank(name)) {
                    name = this.title;
                }
                String id = source.optString("id");
                Intrinsics.checkNotNull(name);
                // The resume key is the source id, or its url when the id is blank. The id is
                // passed to PlaybackLauncher even when it is blank.
                String resumeId = StringsKt.isBlank(id) ? url : id;
                Intrinsics.checkNotNullExpressionValue(resumeId, "ifBlank(...)");
                BeltatorActivity activity = this.activity;
                activity.offerResume(name, "skt", resumeId, new PlaybackLauncher(activity, url, name, id));
                return;
        }
    }
}
