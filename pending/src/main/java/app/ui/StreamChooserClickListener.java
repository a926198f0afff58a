package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import eu.belvavo.app.BeltatorActivity;

import java.util.ArrayList;

import app.loaders.LoaderTask;

/**
 * Handles a pick in the stream chooser. Each branch needs matching credentials or data before it
 * closes the dialog and starts playback or loading.
 */
public final class StreamChooserClickListener implements AdapterView.OnItemClickListener {
    public final ArrayList items;
    public final BeltatorActivity activity;
    public final TextView statusView;
    public final AlertDialog dialog;
    public StreamChooserClickListener(ArrayList items, BeltatorActivity beltatorActivity, TextView textView, AlertDialog alertDialog) {
        this.items = items;
        this.activity = beltatorActivity;
        this.statusView = textView;
        this.dialog = alertDialog;
    }

    @Override
    public void onItemClick(final AdapterView parent, View view, int position, long id) {
        // ensures the activity class is initialised
        int classInit = BeltatorActivity.MAX_PER_PAGE_SENTINEL;
        u1.b_2 param = (u1.b_2) v1.i.o0(position, this.items);
        if (param == null) {
            return;
        }
        String key = (String) param.g;
        final boolean isManual = "Webshare".equals(key);
        final TextView status = statusView;
        final Dialog dialog = (Dialog) StreamChooserClickListener.this.dialog;
        final BeltatorActivity activity = (BeltatorActivity) StreamChooserClickListener.this.activity;
        // Webshare needs saved credentials. Without them the dialog stays open and shows the
        // message in its own status view.
        if (isManual && param.h instanceof VideoFile2) {
            Session session = app.webshare.WebshareUtils.loadSavedCredentials(activity);
            if (session == null) {
                status.setText(activity.getString(2131755344));
                return;
            }
            dialog.dismiss();
            VideoFile2 manualUrl = (VideoFile2) param.h;
            ActionCallback callback = new ActionCallback(activity, param.h, session, 2);
            activity.offerResume(manualUrl.title, "ws", manualUrl.fileId, callback);
            return;
        }
        // SKTonline closes the dialog first and reports in the activity's status text, because
        // loading continues on a new thread.
        if ("SKTonline".equals(key) && param.h instanceof ManualVideo) {
            dialog.dismiss();
            ManualVideo manualVideo = (ManualVideo) param.h;
            TextView activityStatus = activity.statusText;
            if (activityStatus == null) {
                G1.g_2.g("status");
                throw null;
            }
            activityStatus.setText(activity.localized("SKTonline: na\u010d\u00edtavam video...",
                    "SKTonline: na\u010d\u00edt\u00e1m video...", "SKTonline: vide\u00f3 bet\u00f6lt\u00e9se..."));
            new Thread(new LoaderTask(activity, manualVideo, activityStatus, 6)).start();
            return;
        }
        // Any key with a VideoFile payload lands here, not only one name. With no account, or when
        // K1.i.W holds for downloadUrl, the dialog stays open with a message. Other combinations
        // do nothing.
        if (param.h instanceof VideoFile) {
            Account account = app.beltator.BeltatorUtils.loadCredentials(activity);
            if (account == null) {
                status.setText(activity.getString(2131755345));
                return;
            }
            VideoFile videoFile = (VideoFile) param.h;
            if (K1.i.W(videoFile.downloadUrl)) {
                status.setText(activity.localized("FastShare nevrátil prehrávací odkaz", "FastShare nevrátil odkaz pro přehrávání", "A FastShare nem adott vissza lejátszási hivatkozást"));
                return;
            }
            dialog.dismiss();
            ActionCallback callback = new ActionCallback(activity, param.h, account, 3);
            // "ws" and "fs" tag the file id for offerResume. Callback mode 2 is paired with a
            // Session and mode 3 with an Account.
            activity.offerResume(videoFile.fileName, "fs", videoFile.fileId, callback);
        }
    }
}
