/*
 * Handles a tap in a FastShare file list dialog. The tapped file is looked up by position. A blank
 * download link gets a status message and the dialog stays open. Otherwise the dialog closes and
 * the activity offers to resume, with a kind-1 PlaybackLauncher to start playback from the chosen
 * point.
 */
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

public final class FileItemClickListener implements AdapterView.OnItemClickListener {
    public final ArrayList items;
    public final BeltatorActivity activity;
    public final AlertDialog dialog;
    public final Account account;
    public final String title;

    public FileItemClickListener(ArrayList items, BeltatorActivity activity, AlertDialog dialog, Account account, String title) {
        this.items = items;
        this.activity = activity;
        this.dialog = dialog;
        this.account = account;
        this.title = title;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // getOrNull yields null for a position outside the list, so such taps are ignored.
        FastShareFile file = (FastShareFile) CollectionsKt.getOrNull(this.items, position);
        if (file == null) {
            return;
        }
        // Blank means empty or whitespace only. The early return leaves the dialog open so another
        // file can be picked.
        if (StringsKt.isBlank(file.downloadUrl)) {
            BeltatorActivity activity = this.activity;
            TextView textView = activity.status;
            if (textView != null) {
                // localized picks one of the three language variants of the message.
                textView.setText(activity.localized("FastShare nevrátil prehrávací odkaz", "FastShare nevrátil odkaz pro přehrávání", "A FastShare nem adott vissza lejátszási hivatkozást"));
                return;
            } else {
                // An unset status view throws here instead of failing silently.
                Intrinsics.throwUninitializedPropertyAccessException("status");
                throw null;
            }
        }
        // The dialog closes before the resume prompt. offerResume supplies the start position to
        // the kind-1 launcher, which resolves the file with account and title.
        this.dialog.dismiss();
        PlaybackLauncher playbackLauncher = new PlaybackLauncher(this.activity, file, this.account, this.title);
        BeltatorActivity activity = this.activity;
        // The file name, the literal "fs" and the file id go to offerResume together with the
        // launcher that will receive the start position.
        activity.offerResume(file.fileName, "fs", file.fileId, playbackLauncher);
    }
}
