/*
 * Handles keys on one category button of the guide. In the favourites category, pressing OK posts
 * a delayed NewFolderLongPressTask. The matching key-up cancels the task and consumes the release
 * if the done flag is set. The Ref holders let this listener and the posted task share the pending
 * task and its done flag. Up on the first row and Down on the last row are consumed so focus stays
 * in the list, and Right hides the channel panel.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import kotlin.collections.CollectionsKt;
import eu.belvavo.app.GuideActivity;
import runnables.NewFolderLongPressTask;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;

/**
 * Key handler for a category button. It adds a long-press action in the favourites category and keeps
 * focus inside the list at its ends.
 */
public final class GuideLongPressKeyListener implements View.OnKeyListener {
    public final String category;
    public final GuideActivity activity;
    public final ArrayList categories;
    public final Ref.ObjectRef pendingLongPress;
    public final int position;
    public final Ref.BooleanRef longPressDone;

    public GuideLongPressKeyListener(String category, Ref.BooleanRef longPressDone, Ref.ObjectRef pendingLongPress, GuideActivity activity, int position, ArrayList categories) {
        this.category = category;
        this.longPressDone = longPressDone;
        this.pendingLongPress = pendingLongPress;
        this.activity = activity;
        this.position = position;
        this.categories = categories;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Holding OK in the favourites category schedules a delayed long-press action
        if (Intrinsics.areEqual(this.category, "Obľúbené") && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            // Only a repeat count of 0 posts the task, so auto-repeated key-downs while the key is
            // held do not post it again.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0) {
                Ref.BooleanRef done = this.longPressDone;
                done.element = false;
                NewFolderLongPressTask task = new NewFolderLongPressTask(done, 24, this.activity);
                // The task can run only if no key-up removes it within 4000 ms.
                this.activity.mainHandler.postDelayed(task, 4000L);
                this.pendingLongPress.element = task;
            } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                Runnable pending = (Runnable) this.pendingLongPress.element;
                if (pending != null) {
                    this.activity.mainHandler.removeCallbacks(pending);
                }
                this.pendingLongPress.element = null;
                // If the done flag is set, the release is consumed and the flag reset, so the
                // key-up does not reach the view's default handling.
                if (this.longPressDone.element) {
                    this.longPressDone.element = false;
                    return true;
                }
            }
        }
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int position = this.position;
            if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        this.activity.hideChannelPanel();
                        return true;
                    }
                } else if (position == CollectionsKt.getLastIndex(this.categories)) {
                    return true;
                }
            } else if (position == 0) {
                return true;
            }
        }
        // OK presses outside favourites and all other keys return false, so default handling
        // applies.
        return false;
    }
}
