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
 * Click handler for file and catalogue picker dialogs. The id given at construction picks the
 * branch.
 */
public final class BeltatorItemClickListener implements DialogInterface.OnClickListener {
    public final int $r8$classId;
    public final ArrayList f$0;
    public final BeltatorActivity f$1;
    public final String f$2;

    public BeltatorItemClickListener(ArrayList arrayList, BeltatorActivity beltatorActivity, String str, int i) {
        this.$r8$classId = i;
        this.f$0 = arrayList;
        this.f$1 = beltatorActivity;
        this.f$2 = str;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch ($r8$classId) {
            case 0:
                // An index outside the list yields null, and the click is then ignored.
                JSONObject it = (JSONObject) CollectionsKt.getOrNull(this.f$0, i);
                if (it != null) {
                    String fileIdent = it.optString("ident");
                    String filename = it.optString("filename");
                    Intrinsics.checkNotNull(fileIdent);
                    BeltatorActivity this$0 = this.f$1;
                    // A blank ident stops here with a message in the localized status text.
                    if (StringsKt.isBlank(fileIdent)) {
                        TextView status = this$0.status;
                        if (status == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("status");
                            throw null;
                        }
                        status.setText(this$0.localized("Súbor nemá identifikátor", "Soubor nemá identifikátor", "A fájlnak nincs azonosítója"));
                        return;
                    }
                    Session session = WebshareUtils.loadSavedCredentials(this$0);
                    // Without saved credentials, the status is set and a dialog is shown, and
                    // nothing is opened.
                    if (session == null) {
                        TextView status = this$0.status;
                        if (status == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("status");
                            throw null;
                        }
                        status.setText(this$0.getString(R.string.webshare_credentials));
                        AlertDialog.Builder builder = new AlertDialog.Builder(this$0).setMessage(this$0.getString(R.string.webshare_credentials)).setPositiveButton("OK", null);
                        Intrinsics.checkNotNullExpressionValue(builder, "setPositiveButton(...)");
                        WebshareUtils.showStyledDialog(builder);
                        return;
                    }
                    Intrinsics.checkNotNull(filename);
                    String str = this.f$2;
                    this$0.offerResume(filename, "ws", fileIdent, new FileOpener(this$0, fileIdent, filename, session, str));
                    return;
                }
                return;
            default:
                // Unlike the branch above, get() throws on an index outside the list.
                ArrayList catalogue = this.f$0;
                Object obj = catalogue.get(i);
                Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
                JSONObject json = (JSONObject) obj;
                String itemId = json.optString("url");
                String str2 = json.optString("title");
                // Title falls back first to original_title, then to the name captured at
                // construction.
                if (StringsKt.isBlank(str2)) {
                    str2 = json.optString("original_title");
                }
                if (StringsKt.isBlank(str2)) {
                    str2 = this.f$2;
                }
                String id = json.optString("id");
                Intrinsics.checkNotNull(str2);
                // The resume key uses id, or url when id is blank. The launcher still receives the
                // raw id, which may be blank.
                String ifBlank2 = StringsKt.isBlank(id) ? itemId : id;
                Intrinsics.checkNotNullExpressionValue(ifBlank2, "ifBlank(...)");
                BeltatorActivity this$02 = this.f$1;
                this$02.offerResume(str2, "skt", ifBlank2, new PlaybackLauncher(this$02, itemId, str2, id));
                return;
        }
    }
}
