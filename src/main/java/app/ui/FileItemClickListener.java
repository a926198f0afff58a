package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import eu.belvavo.app.BeltatorActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/**
 * Handles a click in the FastShare file list dialog.
 */
public final class FileItemClickListener implements AdapterView.OnItemClickListener {
    public final ArrayList items;
    public final BeltatorActivity activity;
    public final AlertDialog dialog;
    public final Account folder;
    public final String folderPath;

    public FileItemClickListener(ArrayList arrayList, BeltatorActivity beltatorActivity, AlertDialog alertDialog, Account account, String str) {
        this.items = arrayList;
        this.activity = beltatorActivity;
        this.dialog = alertDialog;
        this.folder = account;
        this.folderPath = str;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        FastShareFile vtFile = (FastShareFile) CollectionsKt.getOrNull(this.items, i);
        // A null lookup result ends the click with no effect.
        if (vtFile == null) {
            return;
        }
        // With a blank download URL, the dialog stays open and the status line shows the message
        // in three languages. An unset status view throws.
        if (StringsKt.isBlank(vtFile.downloadUrl)) {
            BeltatorActivity beltatorActivity = this.activity;
            TextView textView = beltatorActivity.status;
            if (textView != null) {
                textView.setText(beltatorActivity.localized("FastShare nevrátil prehrávací odkaz", "FastShare nevrátil odkaz pro přehrávání", "A FastShare nem adott vissza lejátszási hivatkozást"));
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("status");
                throw null;
            }
        }
        // The dialog closes before the resume prompt. offerResume supplies the start position to
        // the kind-1 launcher, which resolves the file with the folder path.
        this.dialog.dismiss();
        PlaybackLauncher playbackLauncher = new PlaybackLauncher(this.activity, vtFile, this.folder, this.folderPath);
        BeltatorActivity beltatorActivity2 = this.activity;
        beltatorActivity2.offerResume(vtFile.fileName, "fs", vtFile.fileId, playbackLauncher);
    }
}
