package app.ui;

import androidx.recyclerview.widget.RecyclerView;

// Delayed actions for a guide row: kind 0 is the long press, other kinds run the scheduled item action.
public final class PendingPress implements Runnable {
    /**
     * kind 0 calls owner.optionsAction and any other kind calls owner.clickAction, and neither is
     * null-checked here.
     */
    public final int kind;
    public final RowViewHolder holder;
    public final GuideAdapter owner;

    public PendingPress(RowViewHolder holder, GuideAdapter owner, int kind) {
        this.kind = kind; this.holder = holder; this.owner = owner;
    }

    @Override
    public void run() { switch (kind) {
        case 0: { // long press
            // The key was held for 3 s without release: mark it so the release is consumed.
            final int heldPosition = holder.getBindingAdapterPosition(); if (heldPosition == RecyclerView.NO_POSITION) return;
            owner.scheduled = true; owner.optionsAction.invoke(owner.items.get(heldPosition), heldPosition);
            break;
        }
        default: { // scheduled action
            int position = holder.getBindingAdapterPosition(); final GuideAdapter adapter = owner;
            if (position != RecyclerView.NO_POSITION) adapter.clickAction.invoke(adapter.items.get(position), position);
            // Both fields are cleared whether or not the click action ran.
            adapter.scheduledId = null; adapter.pendingRefresh = null; break;
        }
    }}
}
