/*
 * As a Runnable, it presents the outcome of a FastShare catalogue lookup: it writes a summary to
 * the status line, then either offers other sources or lists the files. Nothing happens if the
 * activity is finishing. The list path passes the same files list to ItemOpener for remote
 * navigation and to FileItemClickListener for taps. The search task gets both the Back button and
 * cancel events through listeners of kind 3.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.webshare.WebshareUtils;
import eu.belvavo.app.BeltatorActivity;
import eu.belvavo.app.R;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Shows the FastShare files from the catalogue in a focusable list dialog; when there are none,
 * shows a message dialog whose positive button opens the source picker for the title.
 */
public final class FastShareDialogTask implements Runnable {

    public final BeltatorActivity activity;
    /**
     * Raw list expected to hold FastShareFile entries. The label loop casts each element, so any
     * other element type fails with ClassCastException.
     */
    public final ArrayList items;
    public final int season;
    public final int episode;
    public final String title;
    public final Account account;
    public final BeltatorSearchTask searchTask;

    public FastShareDialogTask(BeltatorActivity activity, ArrayList items, int season, int episode, String title, Account account, BeltatorSearchTask searchTask) {
        this.activity = activity;
        this.items = items;
        this.season = season;
        this.episode = episode;
        this.title = title;
        this.account = account;
        this.searchTask = searchTask;
    }

    @Override
    public final void run() {
        BeltatorActivity host = activity;
        // Skipping a finishing activity avoids building and showing a dialog on a window that is
        // going away.
        if (!host.isFinishing()) {
            final ArrayList files = items;
            if (files.isEmpty()) {
                // The message depends on the season/episode and on whether the current type is "series"
                boolean isMovie = false;
                // The first message is used only when season and episode are both ≤ 0 and the type
                // is not "series". Any positive season or episode, or a series, gives the second
                // message.
                if (season <= 0 && episode <= 0) {
                    isMovie = Intrinsics.areEqual(host.currentType, "series") ? false : true;
                }
                final String noFilesMsg = host.getString(isMovie ? R.string.ui_fs_none_movie : R.string.ui_fs_none_episode);
                TextView statusView = host.status;
                if (statusView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                // The same text serves as both the status line and the dialog title.
                statusView.setText(noFilesMsg);
                // Only the positive button acts, handing the title to ProviderClickListener mode
                // 0. The negative button has no listener, so it only dismisses.
                AlertDialog.Builder builder = new AlertDialog.Builder(host).setTitle(noFilesMsg).setMessage(host.getString(R.string.ui_fs_none_text)).setPositiveButton(host.getString(R.string.ui_other_sources), new ProviderClickListener(host, title, 0)).setNegativeButton(host.getString(R.string.ui_close_dialog), (DialogInterface.OnClickListener) null);
                Intrinsics.checkNotNullExpressionValue(builder, "setNegativeButton(...)");
                WebshareUtils.showStyledDialog(builder);
                return;
            }
            TextView statusView = host.status;
            if (statusView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("status");
                throw null;
            }
            // Three language variants of the count message are handed to localized. For example,
            // three files produce "FastShare: 3 ..." in the chosen language.
            statusView.setText(host.localized("FastShare: " + files.size() + " s\u00faborov z katal\u00f3gu", "FastShare: " + files.size() + " soubor\u016f z katalogu", "FastShare: " + files.size() + " f\u00e1jl a katal\u00f3gusb\u00f3l"));
            Account fileAccount = account;
            String itemTitle = title;
            // The capacity hint is the size of files, since there is exactly one label per file.
            ArrayList labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(files, 10));
            for (FastShareFile file : (ArrayList<FastShareFile>) files) {
                // Each row reads name, two spaces, size. A row's position is the same as its
                // file's index in files, which is the list both click handlers receive.
                labels.add(file.fileName + "  " + file.fileSize);
            }
            final ListView listView = new ListView(host);
            listView.setAdapter(new ArrayAdapter(host, android.R.layout.simple_list_item_1, labels));
            // Both focus flags let D-pad or remote navigation land on the list even in touch mode.
            listView.setFocusable(true);
            listView.setFocusableInTouchMode(true);
            listView.setClipToPadding(false);
            // With clipToPadding off, the 24 dp bottom padding lets the last row scroll clear of
            // the dialog edge instead of being cut off.
            listView.setPadding(0, 0, 0, host.dp(24));
            // Red rounded highlight for the focused row, transparent otherwise
            GradientDrawable focusedBackground = new GradientDrawable();
            focusedBackground.setColor(Color.rgb(150, 0, 0));
            focusedBackground.setCornerRadius(host.dp(10));
            // -65536 is 0xFFFF0000, opaque red, giving a bright 3 dp border around the darker red
            // fill.
            focusedBackground.setStroke(host.dp(3), -65536);
            StateListDrawable selector = new StateListDrawable();
            selector.addState(new int[]{android.R.attr.state_focused}, focusedBackground);
            // The empty state set matches every state. It must come after the focused entry,
            // because StateListDrawable uses the first match.
            selector.addState(new int[0], new ColorDrawable(0));
            listView.setSelector(selector);
            BeltatorSearchTask searchTask = this.searchTask;
            // create() is used instead of show() so the item click listener below can be given the
            // dialog before it appears.
            AlertDialog dialog = new AlertDialog.Builder(host).setTitle(itemTitle).setView(listView).setNegativeButton(host.getString(R.string.ui_back), new DismissClickListener(searchTask, 3)).setOnCancelListener(new DismissCancelListener(searchTask, 3)).create();
            final ItemOpener itemOpener = new ItemOpener(files, host, 1);
            host.setupRemoteNavigation(listView, itemOpener);
            listView.setOnItemClickListener(new FileItemClickListener(files, host, dialog, fileAccount, itemTitle));
            // DialogListHeightListener runs once the dialog is shown and its window exists.
            dialog.setOnShowListener(new DialogListHeightListener(host, listView));
            dialog.show();
            // AlertDialog buttons exist only after show(), so styling has to follow it.
            WebshareUtils.styleDialogButtons(dialog);
            // Focus is requested on a later pass of the view's message queue, after the dialog's
            // layout, so the list rather than a button starts focused.
            listView.post(listView::requestFocus);
        }
    }
}
