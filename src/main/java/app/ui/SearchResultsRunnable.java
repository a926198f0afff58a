/*
 * Appends one batch of search results to an open results dialog on BeltatorActivity. After a
 * staleness check it adds the raw pairs to results, builds one display label per pair into
 * displayed, refreshes the adapter, then rewrites the count line with any provider errors. Each
 * run adds the same number of entries to results and displayed, so the two stay aligned by
 * position if they started aligned.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.belvavo.app.BeltatorActivity;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;

import kotlin.Pair;
import kotlin.jvm.internal.Ref;

public final class SearchResultsRunnable implements Runnable {
    public final int requestId;
    /**
     * Holds the id of the current request; when it differs from requestId this batch is dropped.
     */
    public final Ref.IntRef searchState;
    public final AlertDialog dialog;
    public final BeltatorActivity activity;
    public final ArrayList results;
    public final ArrayList newResults;
    public final ArrayList displayed;
    public final ArrayAdapter adapter;
    public final TextView countView;
    public final ArrayList errors;

    public SearchResultsRunnable(int requestId, Ref.IntRef searchState, AlertDialog dialog, BeltatorActivity activity, ArrayList results, ArrayList newResults, ArrayList displayed, ArrayAdapter adapter, TextView countView, ArrayList errors) {
        this.requestId = requestId;
        this.searchState = searchState;
        this.dialog = dialog;
        this.activity = activity;
        this.results = results;
        this.newResults = newResults;
        this.displayed = displayed;
        this.adapter = adapter;
        this.countView = countView;
        this.errors = errors;
    }

    @Override
    public final void run() {
        // Results of an outdated search or for a closed dialog are ignored.
        int current = this.searchState.element;
        if (this.requestId != current || !this.dialog.isShowing() || this.activity.isFinishing()) {
            return;
        }
        ArrayList newResults = this.newResults;
        this.results.addAll(newResults);
        // collectionSizeOrDefault sizes the label list to the batch, since exactly one label is
        // added per pair.
        ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(newResults, 10));
        Iterator it = newResults.iterator();
        while (it.hasNext()) {
            Pair pair = (Pair) it.next();
            String label = (String) pair.getFirst();
            Object value = pair.getSecond();
            // A label is the pair's first string in brackets followed by file details; for example
            // first "X" with a ManualVideo titled "T" gives "[X] T", and a value of any other type
            // keeps the bare first string.
            if (value instanceof WebshareFile) {
                WebshareFile webshareFile = (WebshareFile) value;
                String title = webshareFile.name;
                label = "[" + label + "] " + BeltatorActivity.buildSourceLabel(webshareFile.size, title);
            } else if (value instanceof FastShareFile) {
                FastShareFile fastShareFile = (FastShareFile) value;
                label = "[" + label + "] " + fastShareFile.fileName + "  " + fastShareFile.fileSize;
            } else if (value instanceof ManualVideo) {
                label = "[" + label + "] " + ((ManualVideo) value).title;
            }
            labels.add(label);
        }
        this.displayed.addAll(labels);
        this.adapter.notifyDataSetChanged();
        // localized picks one of three language variants; the count is the size of this batch
        // only, not the total in results.
        String countText = this.activity.localized("N\u00e1jden\u00e9: " + newResults.size(), "Nalezeno: " + newResults.size(), "Tal\u00e1latok: " + newResults.size());
        ArrayList errors = this.errors;
        // Provider errors follow a bullet, joined by "; ". With no errors, nothing is appended.
        String errorText = !errors.isEmpty() ? " \u2022 ".concat(CollectionsKt.joinToString(errors, "; ", "", "", -1, "...", null)) : "";
        this.countView.setText(countText + errorText);
    }
}
