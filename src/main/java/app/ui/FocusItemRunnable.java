package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.belvavo.app.BeltatorPlayerActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Moves focus to an item once it is bound. The position field is a load request id captured at
 * posting time. The work is abandoned if the activity has started another load or swapped the list
 * since.
 */
public final class FocusItemRunnable implements Runnable {
    public final int kind;
    public final int position;
    public final BeltatorPlayerActivity activity;
    public final RecyclerView view;
    public final int index;

    public FocusItemRunnable(int position, BeltatorPlayerActivity activity, RecyclerView view, int index, int kind) {
        this.kind = kind;
        this.position = position;
        this.activity = activity;
        this.view = view;
        this.index = index;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        int i2 = this.index;
        RecyclerView recyclerView = this.view;
        int i3 = this.position;
        BeltatorPlayerActivity beltatorPlayerActivity = this.activity;
        switch (i) {
            case 0:
                // A stale request id or a replaced list nulls the view, so a late post cannot move
                // focus in newer content.
                if (i3 != beltatorPlayerActivity.loadRequestId || beltatorPlayerActivity.recyclerView != recyclerView) {
                    recyclerView = null;
                }
                if (recyclerView != null) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i2);
                    if (holder != null) {
                        holder.itemView.requestFocus();
                    } else {
                        // When the item has no holder yet, a kind-1 retry is posted. The retry
                        // never posts again, so there is at most one extra attempt.
                        recyclerView.scrollToPosition(i2);
                        recyclerView.post(new FocusItemRunnable(i3, beltatorPlayerActivity, recyclerView, i2, 1));
                    }
                    // The header is shown whenever the request is still current, even if focus was
                    // deferred. An unset header throws.
                    View view = beltatorPlayerActivity.headerLayout;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("header");
                        throw null;
                    }
                    view.setVisibility(0);
                    break;
                }
                break;
            default:
                // Kind 1 is the single retry: the same staleness check, then focus if bound,
                // otherwise give up silently.
                if (i3 != beltatorPlayerActivity.loadRequestId || beltatorPlayerActivity.recyclerView != recyclerView) {
                    recyclerView = null;
                }
                RecyclerView.ViewHolder holder2 = recyclerView != null ? recyclerView.findViewHolderForAdapterPosition(i2) : null;
                View view2 = holder2 != null ? holder2.itemView : null;
                if (view2 != null) {
                    view2.requestFocus();
                    break;
                }
                break;
        }
    }
}
