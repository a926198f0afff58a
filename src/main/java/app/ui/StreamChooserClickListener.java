/*
 * Handles a tap on a row of the stream chooser, where each item is a Pair of a provider name and a
 * payload. A Webshare name with a WebshareFile payload and any FastShareFile payload need saved
 * login data. If it is missing, the dialog stays open with a message in statusView; otherwise the
 * dialog closes and activity.offerResume gets an ActionCallback of kind 2 or 3. An SKTonline name
 * with a ManualVideo payload closes the dialog and starts a LoaderTask of kind 6 on a new thread.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import eu.belvavo.app.BeltatorActivity;

import java.util.ArrayList;

import app.loaders.LoaderTask;
import eu.belvavo.app.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.Pair;

public final class StreamChooserClickListener implements AdapterView.OnItemClickListener {
    public final ArrayList items;
    public final BeltatorActivity activity;
    public final TextView statusView;
    public final AlertDialog dialog;
    public StreamChooserClickListener(ArrayList items, BeltatorActivity activity, TextView statusView, AlertDialog dialog) {
        this.items = items;
        this.activity = activity;
        this.statusView = statusView;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(final AdapterView parent, View view, int position, long id) {
        // getOrNull returns null for a position outside the list, so such a tap is ignored. An
        // element that is not a Pair would throw at the cast.
        Pair result = (Pair) CollectionsKt.getOrNull(this.items, position);
        if (result == null) {
            return;
        }
        String provider = (String) result.getFirst();
        // Exact, case-sensitive comparison; a null provider simply fails to match.
        final boolean isWebshare = "Webshare".equals(provider);
        final TextView status = statusView;
        final Dialog dialog = this.dialog;
        final BeltatorActivity activity = this.activity;
        // Both the name and the payload type must match. A Webshare row with another payload falls
        // through to the later checks.
        if (isWebshare && result.getSecond() instanceof WebshareFile) {
            Session session = app.webshare.WebshareUtils.loadSavedCredentials(activity);
            if (session == null) {
                status.setText(activity.getString(R.string.ui_ws_login_needed));
                return;
            }
            // The dialog closes only after credentials were found, before the resume offer is
            // shown.
            dialog.dismiss();
            WebshareFile file = (WebshareFile) result.getSecond();
            ActionCallback callback = new ActionCallback(activity, result.getSecond(), session, 2);
            // "ws" and the file's ident are passed with its name, together with the callback that
            // holds the payload and session.
            activity.offerResume(file.name, "ws", file.ident, callback);
            return;
        }
        if ("SKTonline".equals(provider) && result.getSecond() instanceof ManualVideo) {
            dialog.dismiss();
            ManualVideo manualVideo = (ManualVideo) result.getSecond();
            // This is the activity's own status view, not the dialog's statusView, which is gone
            // after dismiss.
            TextView activityStatus = activity.status;
            if (activityStatus == null) {
                Intrinsics.throwUninitializedPropertyAccessException("status");
                throw null;
            }
            // localized picks one of three language variants of the loading message.
            activityStatus.setText(activity.localized("SKTonline: na\u010d\u00edtavam video...",
                    "SKTonline: na\u010d\u00edt\u00e1m video...", "SKTonline: vide\u00f3 bet\u00f6lt\u00e9se..."));
            // The loader runs on a plain new Thread with activityStatus, so it starts right away
            // and is not tied to any lifecycle scope.
            new Thread(new LoaderTask(activity, manualVideo, activityStatus, 6)).start();
            return;
        }
        // Any provider with a FastShareFile payload lands here, not only one name. With no account, or when
        // downloadUrl is blank, the dialog stays open with a message. Other combinations
        // do nothing.
        if (result.getSecond() instanceof FastShareFile) {
            Account account = app.beltator.BeltatorUtils.loadCredentials(activity);
            if (account == null) {
                status.setText(activity.getString(R.string.ui_fs_login_needed));
                return;
            }
            FastShareFile fastShareFile = (FastShareFile) result.getSecond();
            if (StringsKt.isBlank(fastShareFile.downloadUrl)) {
                status.setText(activity.localized("FastShare nevrátil prehrávací odkaz", "FastShare nevrátil odkaz pro přehrávání", "A FastShare nem adott vissza lejátszási hivatkozást"));
                return;
            }
            dialog.dismiss();
            ActionCallback callback = new ActionCallback(activity, result.getSecond(), account, 3);
            // "fs" and fileId identify the entry for offerResume, mirroring the Webshare branch.
            activity.offerResume(fastShareFile.fileName, "fs", fastShareFile.fileId, callback);
        }
    }
}
