/*
 * Runs on the UI thread. The types of value, title and extra depend on mode. PosterDownloadTask
 * posts mode 3 with value as the ImageView, title as the image URL and extra as the Bitmap. Modes
 * 1 and 2 stop when the activity is finishing. Mode 2 expects an Exception as value. Any mode
 * other than 2 or 3 expects an ArrayList of JSONObject sources as value and a BeltatorSearchTask
 * as extra.
 */
package app.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;

import app.webshare.WebshareUtils;

import eu.belvavo.app.BeltatorActivity;
import eu.belvavo.app.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * UI-thread results. Mode 1 lists the SKTonline sources of a title, mode 2 reports why they could
 * not be fetched, mode 3 shows a downloaded poster if its view still waits for that address.
 */
public final class ResultsUiTask implements Runnable {
    public final int mode;
    public final BeltatorActivity activity;
    public final Object value;
    public final String title;
    public final Object extra;

    public ResultsUiTask(BeltatorActivity activity, Object value, String title, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = value;
        this.title = title;
        this.extra = extra;
    }

    @Override
    public final void run() {
        BeltatorActivity activity = this.activity;
        // Mode 3 is handled before the isFinishing check, so a poster is still set while the
        // activity finishes.
        if (mode == 3) {
            ImageView imageView = (ImageView) value;
            // The tag check drops a bitmap whose view has since been tagged with another URL.
            if (title.equals(imageView.getTag())) {
                imageView.setImageBitmap((Bitmap) extra);
            }
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if (mode == 2) {
            activity.status.setText("SKTonline: " + ((Exception) value).getMessage());
            return;
        }
        ArrayList sources = (ArrayList) value;
        // With no sources, the dialog's positive button goes to a ProviderClickListener built with
        // kind 1.
        if (sources.isEmpty()) {
            activity.status.setText(activity.localized("SKTonline: žiadne zdroje", "SKTonline: žádné zdroje", "SKTonline: nincs forrás"));
            WebshareUtils.showStyledDialog(new AlertDialog.Builder(activity).setTitle(title)
                    .setMessage(activity.localized("Na SKTonline sa nenašiel žiadny zdroj.", "Na SKTonline nebyl nalezen žádný zdroj.", "Az SKTonline-on nincs forrás."))
                    .setPositiveButton(activity.getString(R.string.ui_search_again), new ProviderClickListener(activity, title, 1))
                    .setNegativeButton(activity.getString(R.string.ui_close_dialog), null));
            return;
        }
        activity.status.setText("SKTonline: " + sources.size());
        // Labels are built in the same order as sources, so item i of the dialog shows
        // sources.get(i).
        String[] labels = new String[sources.size()];
        for (int i = 0; i < labels.length; i++) {
            JSONObject source = (JSONObject) sources.get(i);
            String label = source.optString("title");
            // optString gives an empty string for a missing key, so a source without a title is
            // labeled by its url.
            labels[i] = label.isEmpty() ? source.optString("url") : label;
        }
        BeltatorSearchTask searchTask = (BeltatorSearchTask) extra;
        // The back button and cancelling the dialog each get a listener built with the same
        // searchTask.
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title)
                .setItems(labels, new BeltatorItemClickListener(sources, activity, title, 1))
                .setNegativeButton(activity.getString(R.string.ui_back), new DismissClickListener(searchTask, 1))
                .setOnCancelListener(new DismissCancelListener(searchTask, 1)).show();
        WebshareUtils.styleDialogButtons(dialog);
        ListView listView = dialog.getListView();
        // getListView may return null, so remote navigation is attached only when the dialog has a
        // list.
        if (listView != null) {
            activity.setupRemoteNavigation(listView, new ActionCallback(sources, activity, title));
        }
    }
}
