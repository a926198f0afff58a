/*
 * Focuses the row at index in a RecyclerView when it is run from a post. It acts only if
 * KinoActivity.loadGeneration still equals the captured generation and listView is still the same
 * view, so tasks left over from an earlier load do nothing. Kind 0 is the first attempt: if the
 * row is not laid out, it scrolls there and posts one kind-1 retry, and it shows the header. Kind
 * 1 tries focusing once and gives up quietly.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.belvavo.app.KinoActivity;

public final class FocusItemTask implements Runnable {
    public final int kind;
    public final int generation;
    public final KinoActivity activity;
    public final RecyclerView view;
    public final int index;
    /**
     * The first argument is stored in generation and compared with loadGeneration later. The fourth
     * argument is the item index.
     */
    public FocusItemTask(int generation, KinoActivity kinoActivity, RecyclerView recyclerView, int index, int kind) {
        this.kind = kind;
        this.generation = generation;
        this.activity = kinoActivity;
        this.view = recyclerView;
        this.index = index;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                KinoActivity activity = this.activity;
                int currentGeneration = activity.loadGeneration;
                int generation = this.generation;
                // Example: a task made for generation 3 finds loadGeneration at 4 after a new
                // load, and it exits without touching focus or the header.
                if (generation == currentGeneration && activity.listView == this.view) {
                    RecyclerView recyclerView = this.view;
                    int index = this.index;
                    // findViewHolderForAdapterPosition returns null when that position has no
                    // laid-out view, for instance when it is off screen.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
                    if (holder != null) {
                        holder.itemView.requestFocus();
                    } else {
                        // item not laid out yet: scroll to it and retry focusing afterwards
                        recyclerView.scrollToPosition(index);
                        // Kind 1 only focuses and never posts again, so the retry cannot loop.
                        recyclerView.post(new FocusItemTask(generation, activity, recyclerView, index, 1));
                    }
                    // The header becomes visible whether focus succeeded or a retry was posted, as
                    // long as the generation check passed. If headerLayout is null, the lateinit
                    // error for "header" is thrown.
                    View view = activity.headerLayout;
                    if (view == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("header");
                        throw null;
                    }
                    view.setVisibility(View.VISIBLE);
                }
                break;
            // Any kind other than 0 lands here. If the row is still not laid out, nothing happens
            // and nothing is posted again.
            default:
                KinoActivity activity2 = this.activity;
                int currentGeneration2 = activity2.loadGeneration;
                if (this.generation == currentGeneration2 && activity2.listView == this.view) {
                    RecyclerView.ViewHolder holder2 = this.view.findViewHolderForAdapterPosition(this.index);
                    if (holder2 != null) {
                        View itemView = holder2.itemView;
                        if (itemView != null) {
                            itemView.requestFocus();
                        }
                    }
                }
        }
    }
}
