/*
 * Stores the search dialog's shared objects so a text callback can pass them, with a trimmed
 * query, to a static handler in BeltatorActivity. These are the version counter, pending task
 * holder, result and display lists, adapter, status view, handler, executor, session and dialog.
 * The same instances go out on every change, so any change the handler makes through the Ref boxes
 * or lists is seen on the next call.
 */
package app.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.belvavo.app.BeltatorActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Ref;

/**
 * Forwards each text change, with all the shared search state, to
 * BeltatorActivity.onSearchQueryChanged. The before and after callbacks do nothing.
 */
public final class SearchTextWatcher implements TextWatcher {
    /**
     * Kotlin Ref boxes share the counter and task holder by reference. The handler can replace
     * their contents between keystrokes while this watcher keeps the same boxes.
     */
    public final Ref.IntRef searchVersion;
    public final Ref.ObjectRef pendingTask;
    public final ArrayList results;
    public final ArrayList displayItems;
    public final ArrayAdapter adapter;
    public final TextView statusView;
    public final BeltatorActivity activity;
    public final String source;
    public final Handler handler;
    public final ExecutorService executor;
    public final Session session;
    public final AlertDialog dialog;

    public SearchTextWatcher(Ref.IntRef searchVersion, Ref.ObjectRef pendingTask, ArrayList results, ArrayList displayItems, ArrayAdapter adapter, TextView statusView, BeltatorActivity activity, String source, Handler handler, ExecutorService executor, Session session, AlertDialog dialog) {
        this.searchVersion = searchVersion;
        this.pendingTask = pendingTask;
        this.results = results;
        this.displayItems = displayItems;
        this.adapter = adapter;
        this.statusView = statusView;
        this.activity = activity;
        this.source = source;
        this.handler = handler;
        this.executor = executor;
        this.session = session;
        this.dialog = dialog;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
        String trimmed;
        String query;
        String text;
        // A null sequence, or a null trimmed text, becomes an empty query, so the handler
        // never receives null.
        if (sequence != null && (text = sequence.toString()) != null) {
            // Trimming gives edits that only add or remove surrounding spaces the same query. For
            // example, "  news " becomes "news".
            trimmed = StringsKt.trim(text).toString();
        } else {
            trimmed = null;
        }
        if (trimmed == null) {
            query = "";
        } else {
            query = trimmed;
        }
        // No delay or filtering comes before this call, so it runs once per text change, including
        // changes that trim to the same query.
        BeltatorActivity.onSearchQueryChanged(this.searchVersion, this.pendingTask, this.results, this.displayItems, this.adapter, this.statusView, this.activity, this.source, this.handler, this.executor, this.session, this.dialog, query);
    }
}
