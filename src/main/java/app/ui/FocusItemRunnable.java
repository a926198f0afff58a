/*
 * Focuses a RecyclerView row by adapter position, retrying once if the row is not yet bound. Kind
 * 0 focuses a bound row at once. For an unbound row it scrolls to the position and posts a kind-1
 * copy, then shows the header. Kind 1 and every other kind only focus a row that is bound by then,
 * and never repost. So each focus request scrolls at most once.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.belvavo.app.BeltatorPlayerActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Moves focus to an item once it is bound. The requestId field is a load request id captured at
 * posting time. The work is abandoned if the activity has started another load or swapped the list
 * since.
 */
public final class FocusItemRunnable implements Runnable {
    public final int kind;
    public final int requestId;
    public final BeltatorPlayerActivity activity;
    public final RecyclerView view;
    public final int index;

    public FocusItemRunnable(int requestId, BeltatorPlayerActivity activity, RecyclerView view, int index, int kind) {
        this.kind = kind;
        this.requestId = requestId;
        this.activity = activity;
        this.view = view;
        this.index = index;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        int index = this.index;
        RecyclerView recyclerView = this.view;
        int requestId = this.requestId;
        BeltatorPlayerActivity beltatorPlayerActivity = this.activity;
        switch (kind) {
            case 0:
                // Stale means the load id has changed or the activity now holds another
                // RecyclerView. Either case cancels all work, including showing the header.
                if (requestId != beltatorPlayerActivity.loadRequestId || beltatorPlayerActivity.recyclerView != recyclerView) {
                    recyclerView = null;
                }
                if (recyclerView != null) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
                    if (holder != null) {
                        holder.itemView.requestFocus();
                    } else {
                        recyclerView.scrollToPosition(index);
                        // Posting to the view lets the scroll run its layout before the retry
                        // looks for the holder again.
                        recyclerView.post(new FocusItemRunnable(requestId, beltatorPlayerActivity, recyclerView, index, 1));
                    }
                    // The header is shown whichever way focus was handled, but only for a request
                    // that is still current.
                    View view = beltatorPlayerActivity.headerLayout;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("header");
                        throw null;
                    }
                    view.setVisibility(View.VISIBLE);
                    break;
                }
                break;
            default:
                // Same staleness test as kind 0, so a retry posted before a new load does nothing.
                if (requestId != beltatorPlayerActivity.loadRequestId || beltatorPlayerActivity.recyclerView != recyclerView) {
                    recyclerView = null;
                }
                // No second scroll here: if the row is still unbound, the request ends quietly.
                RecyclerView.ViewHolder holder2 = recyclerView != null ? recyclerView.findViewHolderForAdapterPosition(index) : null;
                View view2 = holder2 != null ? holder2.itemView : null;
                if (view2 != null) {
                    view2.requestFocus();
                    break;
                }
                break;
        }
    }
}
