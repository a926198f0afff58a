package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Requests focus on the RecyclerView item at position. The kind decides whether a missing holder
 * triggers one delayed retry.
 */
public final class KinoFocusRunnable implements Runnable {
    public final int kind;
    public final RecyclerView recyclerView;
    public final int position;

    public KinoFocusRunnable(RecyclerView recyclerView, int position, int kind) {
        this.kind = kind;
        this.recyclerView = recyclerView;
        this.position = position;
    }

    // Kinds 0 and 2 retry once after a delay (as kinds 1 and 3) when the item view is not available yet.
    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(this.position);
                if (holder == null || holder.itemView == null) {
                    // The retry uses kind 1, which never reschedules, so at most one 330 ms wait
                    // happens.
                    this.recyclerView.postDelayed(new KinoFocusRunnable(this.recyclerView, this.position, 1), 330L);
                    return;
                } else {
                    holder.itemView.requestFocus();
                    return;
                }
            }
            case 1: {
                RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(this.position);
                if (holder != null && holder.itemView != null) {
                    holder.itemView.requestFocus();
                }
                return;
            }
            case 2: {
                RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(this.position);
                if (holder == null || holder.itemView == null) {
                    // Kind 3, like any other unlisted kind, falls into the default branch, which
                    // gives up without rescheduling.
                    this.recyclerView.postDelayed(new KinoFocusRunnable(this.recyclerView, this.position, 3), 330L);
                    return;
                } else {
                    holder.itemView.requestFocus();
                    return;
                }
            }
            default: {
                RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(this.position);
                if (holder == null || holder.itemView == null) {
                    return;
                }
                holder.itemView.requestFocus();
                return;
            }
        }
    }
}
