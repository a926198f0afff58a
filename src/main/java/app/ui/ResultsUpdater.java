/*
 * Delivers one loaded page of results to the activity. The page is dropped unless its generation,
 * type, category and query all still match the activity's current request. Otherwise the counts
 * are copied, new items are appended without duplicate ids, the grid is refreshed and the more
 * button is re-enabled.
 */
package app.ui;

import android.view.View;

import eu.belvavo.app.BeltatorActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ResultsUpdater implements Runnable {

    public final int generation;

    public final BeltatorActivity activity;

    public final String type;

    public final String category;

    public final String query;

    /**
     * These refs are read only when run executes, so any values written into them after
     * construction are the ones applied.
     */
    public final Ref.IntRef totalRef;

    public final Ref.IntRef loadedRef;

    public final ArrayList newItems;

    public final int offset;

    public ResultsUpdater(int generation, BeltatorActivity beltatorActivity, String type, String category, String query, Ref.IntRef totalRef, Ref.IntRef loadedRef, ArrayList newItems, int offset) {
        this.generation = generation;
        this.activity = beltatorActivity;
        this.type = type;
        this.category = category;
        this.query = query;
        this.totalRef = totalRef;
        this.loadedRef = loadedRef;
        this.newItems = newItems;
        this.offset = offset;
    }

    @Override
    public final void run() {
        int generation = this.generation;
        BeltatorActivity beltatorActivity = this.activity;
        String type = this.type;
        String category = this.category;
        String query = this.query;
        Ref.IntRef total = this.totalRef;
        Ref.IntRef loaded = this.loadedRef;
        ArrayList newItems = this.newItems;
        int offset = this.offset;
        // Ignore results of a request that is no longer the current one.
        if (generation != beltatorActivity.requestGeneration || !Intrinsics.areEqual(type, beltatorActivity.currentType) || !Intrinsics.areEqual(category, beltatorActivity.selectedCategory) || !Intrinsics.areEqual(query, beltatorActivity.currentQuery)) {
            return;
        }
        // A stale page returns before this point, leaving loading as the current request set it.
        beltatorActivity.loading = false;
        beltatorActivity.totalCount = total.element;
        beltatorActivity.loadedCount = loaded.element;
        Iterator it = newItems.iterator();
        Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
        while (it.hasNext()) {
            Object next = it.next();
            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
            JSONObject item = (JSONObject) next;
            long id = item.optLong("id");
            // seenIds.add returns false for an id already shown, so repeats across pages are
            // skipped. Items without an id read as 0, and only the first such item is kept.
            if (beltatorActivity.seenIds.add(id)) {
                beltatorActivity.items.add(item);
            }
        }
        // The argument is true only when this page comes after an earlier one.
        beltatorActivity.refreshGrid(offset > 0);
        View button = beltatorActivity.moreButton;
        if (button == null) {
            // This call always throws. A missing moreButton therefore fails run after the items
            // were already appended and the grid refreshed.
            Intrinsics.throwUninitializedPropertyAccessException("moreButton");
            throw null;
        }
        button.setEnabled(true);
        if (beltatorActivity.categoryRestored) {
            // Cleared before posting, so only the first page after a restore triggers the
            // follow-up update.
            beltatorActivity.categoryRestored = false;
            View view = beltatorActivity.results;
            if (view != null) {
                view.post(new BeltatorUiUpdater(beltatorActivity, 4));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("results");
                throw null;
            }
        }
    }
}
