package app.tasks;

import androidx.recyclerview.widget.RecyclerView;

import eu.belvavo.app.BeltatorActivity;

/** Focuses the result card at the position once the grid has scrolled to it. */
public final class PositionTask implements Runnable {
    public final int position;
    public final int mode;
    public final BeltatorActivity activity;

    public PositionTask(int position, int mode, BeltatorActivity activity) {
        this.position = position;
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        RecyclerView.ViewHolder holder = activity.results.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.requestFocus();
        }
    }
}
