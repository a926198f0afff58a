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

/**
 * Appends one batch of search results to an open results dialog and updates its count line.
 */
public final class SearchResultsRunnable implements Runnable {
    public final int requestId;
    public final Ref.IntRef searchState;
    public final AlertDialog dialog;
    public final BeltatorActivity activity;
    public final ArrayList results;
    public final ArrayList newResults;
    public final ArrayList displayed;
    public final ArrayAdapter adapter;
    public final TextView countView;
    public final ArrayList filters;

    public SearchResultsRunnable(int requestId, Ref.IntRef searchState, AlertDialog dialog, BeltatorActivity activity, ArrayList results, ArrayList newResults, ArrayList displayed, ArrayAdapter adapter, TextView countView, ArrayList filters) {
        this.requestId = requestId;
        this.searchState = searchState;
        this.dialog = dialog;
        this.activity = activity;
        this.results = results;
        this.newResults = newResults;
        this.displayed = displayed;
        this.adapter = adapter;
        this.countView = countView;
        this.filters = filters;
    }

    @Override
    public final void run() {
        // Results of an outdated search or for a closed dialog are ignored.
        int current = this.searchState.element;
        if (this.requestId != current || !this.dialog.isShowing() || this.activity.isFinishing()) {
            return;
        }
        ArrayList newResults = this.newResults;
        // Results and displayed each receive one entry per new result in the same order. This
        // keeps them aligned, provided they were aligned before.
        this.results.addAll(newResults);
        ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(newResults, 10));
        Iterator it = newResults.iterator();
        while (it.hasNext()) {
            // The first field is the label text and the second the value. Known video types extend
            // the label with a bracketed prefix and their title; other values keep the bare label.
            Pair pair = (Pair) it.next();
            String label = (String) pair.getFirst();
            Object value = pair.getSecond();
            if (value instanceof WebshareFile) {
                WebshareFile videoFile2 = (WebshareFile) value;
                String title = videoFile2.name;
                label = "[" + label + "] " + BeltatorActivity.buildSourceLabel(videoFile2.size, title);
            } else if (value instanceof FastShareFile) {
                FastShareFile videoFile = (FastShareFile) value;
                label = "[" + label + "] " + videoFile.fileName + "  " + videoFile.fileSize;
            } else if (value instanceof ManualVideo) {
                label = "[" + label + "] " + ((ManualVideo) value).title;
            }
            labels.add(label);
        }
        this.displayed.addAll(labels);
        this.adapter.notifyDataSetChanged();
        // The count text is chosen per language and shows only this batch's size, not the running
        // total in results.
        String countText = this.activity.localized("N\u00e1jden\u00e9: " + newResults.size(), "Nalezeno: " + newResults.size(), "Tal\u00e1latok: " + newResults.size());
        ArrayList filters = this.filters;
        // Active filters follow a bullet, joined by "; ". With no filters, nothing is appended.
        String filterText = !filters.isEmpty() ? " \u2022 ".concat(CollectionsKt.joinToString(filters, "; ", "", "", -1, "...", null)) : "";
        this.countView.setText(countText + filterText);
    }
}
