package app.ui;

import android.view.View;

import eu.belvavo.app.BeltatorActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Applies one fetched batch of results to the activity, but only if the request it belongs to is
 * still the current one.
 */
public final class ResultsUpdater implements Runnable {

    public final int generation;

    public final BeltatorActivity activity;

    public final String type;

    public final String category;

    public final String query;

    public final Ref.IntRef totalRef;

    public final Ref.IntRef loadedRef;

    public final ArrayList newItems;

    public final int addedCount;

    public ResultsUpdater(int generation, BeltatorActivity beltatorActivity, String type, String category, String query, Ref.IntRef totalRef, Ref.IntRef loadedRef, ArrayList newItems, int addedCount) {
        this.generation = generation;
        this.activity = beltatorActivity;
        this.type = type;
        this.category = category;
        this.query = query;
        this.totalRef = totalRef;
        this.loadedRef = loadedRef;
        this.newItems = newItems;
        this.addedCount = addedCount;
    }

    @Override
    public final void run() {
        int i2 = this.generation;
        BeltatorActivity beltatorActivity = this.activity;
        String str = this.type;
        String str2 = this.category;
        String str3 = this.query;
        Ref.IntRef total = this.totalRef;
        Ref.IntRef loaded = this.loadedRef;
        ArrayList arrayList = this.newItems;
        int i3 = this.addedCount;
        // Ignore results of a request that is no longer the current one.
        if (i2 != beltatorActivity.requestGeneration || !Intrinsics.areEqual(str, beltatorActivity.currentType) || !Intrinsics.areEqual(str2, beltatorActivity.selectedCategory) || !Intrinsics.areEqual(str3, beltatorActivity.currentQuery)) {
            return;
        }
        // State changes only after the staleness check, so a stale run leaves loading and the
        // counters untouched.
        beltatorActivity.loading = false;
        // Counts are read from the shared holders when this runs, not when it was built, so they
        // reflect the latest values.
        beltatorActivity.totalCount = total.element;
        beltatorActivity.loadedCount = loaded.element;
        Iterator it = arrayList.iterator();
        Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
        while (it.hasNext()) {
            Object next = it.next();
            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
            JSONObject jSONObject = (JSONObject) next;
            // Items are de-duplicated by id. optLong gives 0 for a missing "id", so only the first
            // such item is kept.
            long id = jSONObject.optLong("id");
            if (beltatorActivity.seenIds.add(id)) {
                beltatorActivity.items.add(jSONObject);
            }
        }
        // The argument is true only when this batch added at least one item.
        beltatorActivity.refreshGrid(i3 > 0);
        View button = beltatorActivity.moreButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("moreButton");
            throw null;
        }
        button.setEnabled(true);
        // One-shot flag: it is cleared before the post, so later batches do not post again.
        if (beltatorActivity.categoryRestored) {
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
