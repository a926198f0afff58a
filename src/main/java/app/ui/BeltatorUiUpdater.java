/*
 * Runs one of five view updates on a BeltatorActivity, picked by the kind given to the
 * constructor. Kinds 0 and 1 set the status text, kind 2 restores the category scroll offset, kind
 * 3 restores the results position and the item with the saved id, and every other kind moves focus
 * to the first result or to the selected category button. Each branch touches the activity's
 * views, so it has to run on the main thread once those views are assigned. An unassigned view
 * makes Kotlin throw UninitializedPropertyAccessException.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tasks.PositionTask;
import eu.belvavo.app.BeltatorActivity;

import java.util.Iterator;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

// UI updates posted for BeltatorActivity, selected by kind.
public final class BeltatorUiUpdater implements Runnable {
    public final BeltatorActivity activity;
    /**
     * Chooses the branch in run; any value other than 0 to 3 takes the focus branch.
     */
    public final int kind;

    public BeltatorUiUpdater(BeltatorActivity activity, int kind) { this.kind = kind; this.activity = activity; }

    @Override
    public void run() { switch (kind) {
        case 0: {
            BeltatorActivity activity = this.activity;
            TextView textView = activity.status;
            // The Kotlin helper always throws, so the throw null after it is never reached; the
            // same pattern guards every view read below.
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("status");
                throw null;
            }
            // localized receives three variants of the logged-in message; kind 1 differs only in
            // its text.
            textView.setText(activity.localized("FastShare prihlásený", "FastShare přihlášen", "FastShare bejelentkezve"));
            break;
        }
        case 1: {
            BeltatorActivity activity = this.activity;
            TextView textView = activity.status;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("status");
                throw null;
            }
            textView.setText(activity.localized("FastShare: prihlásenie úspešné", "FastShare: přihlášení úspěšné", "FastShare: sikeres bejelentkezés"));
            break;
        }
        case 2: {
            BeltatorActivity activity = this.activity;
            ScrollView scrollView = activity.categoryScroll;
            if (scrollView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("categoryScroll");
                throw null;
            }
            // Only the vertical offset is restored; x stays 0.
            scrollView.scrollTo(0, activity.restoredScrollPosition);
            break;
        }
        case 3: {
            GridLayoutManager gridLayoutManager;
            BeltatorActivity activity = this.activity;
            RecyclerView recyclerView = activity.results;
            if (recyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("results");
                throw null;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Any other layout manager skips this coarse scroll, but the id search below still
            // runs.
            if (layoutManager instanceof GridLayoutManager) {
                gridLayoutManager = (GridLayoutManager) layoutManager;
            } else {
                gridLayoutManager = null;
            }
            if (gridLayoutManager != null) {
                // restoredPosition is passed as the adapter position to scroll to.
                gridLayoutManager.scrollToPosition(activity.restoredPosition);
            }
            // restoredItemId is compared with each item's "id". 0 means nothing to restore,
            // which also keeps items without an id from matching through optLong's 0.
            if (activity.restoredItemId != 0) {
                // Find the restored item by its id and bring it into view.
                Iterator iterator = activity.displayedItems.iterator();
                // position counts items until one has an id equal to restoredItemId, and becomes
                // -1 when the list runs out. Example: ids 5, 8, 9 with restoredItemId 9 give
                // position 2; restoredItemId 7 gives -1 and nothing is scrolled.
                int position = 0;
                while (true) {
                    if (iterator.hasNext()) {
                        if (((JSONObject) iterator.next()).optLong("id") != activity.restoredItemId) { position++; continue; }
                    } else { position = -1; }
                    if (position >= 0) {
                        RecyclerView recyclerView2 = activity.results;
                        if (recyclerView2 != null) {
                            // Scrolls the match into view first; the PositionTask posted to the
                            // results view with kind 3 runs on a later turn of the main loop,
                            // after this request.
                            recyclerView2.scrollToPosition(position);
                            RecyclerView recyclerView3 = activity.results;
                            if (recyclerView3 != null) {
                                final View resultsView = recyclerView3;
                                resultsView.post(new PositionTask(position, 3, activity));
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("results");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("results");
                            throw null;
                        }
                    }
                    break;
                }
            }
            // Cleared whether or not an item was found.
            activity.hasRestoredState = false;
            break;
        }
        default: {
            BeltatorActivity activity = this.activity;
            RecyclerView recyclerView = activity.results;
            if (recyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("results");
                throw null;
            }
            // Null when the first result has no laid-out holder, as with an empty list, which
            // sends focus to the category panel instead.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
            View item = holder != null ? holder.itemView : null;
            if (item != null) {
                item.requestFocus();
            } else {
                ViewGroup categoriesPanel = activity.categoriesPanel;
                if (categoriesPanel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("categoriesPanel");
                    throw null;
                }
                // Relies on the panel's children following categoryNames order; indexOf gives -1
                // for an unknown category, getChildAt then returns null, and no focus is
                // requested.
                View categoryButton = categoriesPanel.getChildAt(activity.categoryNames.indexOf(activity.selectedCategory));
                if (categoryButton != null) {
                    categoryButton.requestFocus();
                }
            }
            break;
        }
    }}
}
