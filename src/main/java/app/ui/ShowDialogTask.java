/*
 * Defers starting a source list load. run passes everything it holds, unchanged, to a new
 * SourceListLoader on the executor. The caller returns at once, and the loader receives the
 * dialog, lists, adapter and status view to work with.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.belvavo.app.BeltatorActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import kotlin.jvm.internal.Ref;

public final class ShowDialogTask implements Runnable {

    public final ExecutorService executor;

    public final String key;

    public final Session session;

    public final BeltatorActivity activity;

    public final String label;

    public final int requestId;

    /**
     * Shared by reference, so the loader and whoever created this task see the same value.
     */
    public final Ref.IntRef searchState;

    public final AlertDialog dialog;

    public final ArrayList labels;

    public final ArrayList entries;

    public final ArrayAdapter adapter;

    public final TextView statusView;

    public ShowDialogTask(ExecutorService executorService, String key, Session session, BeltatorActivity beltatorActivity, String label, int requestId, Ref.IntRef searchState, AlertDialog alertDialog, ArrayList labels, ArrayList entries, ArrayAdapter arrayAdapter, TextView statusView) {
        this.executor = executorService;
        this.key = key;
        this.session = session;
        this.activity = beltatorActivity;
        this.label = label;
        this.requestId = requestId;
        this.searchState = searchState;
        this.dialog = alertDialog;
        this.labels = labels;
        this.entries = entries;
        this.adapter = arrayAdapter;
        this.statusView = statusView;
    }

    @Override
    public final void run() {
        // A new loader is made on every run, so running this twice queues two independent loads.
        this.executor.execute(new SourceListLoader(this.key, this.session, this.activity, this.label, this.requestId, this.searchState, this.dialog, this.labels, this.entries, this.adapter, this.statusView));
    }
}
