/*
 * Moves remote or keyboard focus inside PlayerActivity, and kind chooses the target. Kinds 0 and 2
 * and the default branch focus the channel list row at position. Only kind 0 retries, by posting a
 * new instance with kind 6 after 80 ms when the row has no view holder yet. Kind 3 focuses a day
 * button, and kinds 1, 4 and 5 call static PlayerActivity helpers with the position and 0.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import app.databinding.PlayerBinding;
import eu.belvavo.app.PlayerActivity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class FocusRunnable implements Runnable {
    /**
     * Chooses the action in run. Values outside 0 to 5, such as the retry kind 6, use the default
     * branch.
     */
    public final int kind;
    public final PlayerActivity activity;
    /**
     * Depending on kind, this is an adapter position in the channel list, an index into
     * dayButtons, or the value forwarded to the PlayerActivity helpers.
     */
    public final int position;

    public FocusRunnable(int position, int kind, PlayerActivity activity) {
        this.kind = kind;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                PlayerActivity playerActivity = this.activity;
                PlayerBinding playerBinding = playerActivity.binding;
                // binding is late-initialized, so using it before it is set throws rather than
                // yielding null.
                if (playerBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                // The result is null when the row is not currently laid out, for example when it
                // is scrolled away or not yet bound.
                RecyclerView.ViewHolder holder = playerBinding.channelList.findViewHolderForAdapterPosition(this.position);
                if (holder != null) {
                    View view = holder.itemView;
                    if (view != null) {
                        view.requestFocus();
                        return;
                    }
                }
                // Row not laid out yet: try again shortly
                PlayerBinding playerBinding2 = playerActivity.binding;
                if (playerBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                // The retry uses kind 6, which the default branch handles with a single attempt.
                // So kind 0 is followed by at most one retry, not an endless loop.
                playerBinding2.channelList.postDelayed(new FocusRunnable(this.position, 6, playerActivity), 80L);
                return;
            case 1:
                PlayerActivity playerActivity2 = this.activity;
                PlayerActivity.requestFocusLater(this.position, 0, playerActivity2);
                return;
            case 2:
                PlayerBinding playerBinding3 = this.activity.binding;
                if (playerBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                RecyclerView.ViewHolder holder2 = playerBinding3.channelList.findViewHolderForAdapterPosition(this.position);
                if (holder2 != null) {
                    View view2 = holder2.itemView;
                    if (view2 != null) {
                        view2.requestFocus();
                        return;
                    }
                    // When the row has no holder, kind 2 gives up quietly. Unlike kind 0, it posts
                    // no retry.
                    return;
                }
                return;
            case 3:
                ArrayList arrayList = this.activity.dayButtons;
                // getOrNull returns null for an out-of-range index, so a bad position does nothing
                // instead of throwing.
                Button button = (Button) CollectionsKt.getOrNull(arrayList, this.position);
                if (button != null) {
                    button.requestFocus();
                    return;
                }
                return;
            case 4:
                PlayerActivity playerActivity3 = this.activity;
                PlayerActivity.requestFocusHorizontal(this.position, 0, playerActivity3);
                return;
            case 5:
                PlayerActivity playerActivity4 = this.activity;
                PlayerActivity.requestFocusVertical(this.position, 0, playerActivity4);
                return;
            default:
                PlayerBinding playerBinding4 = this.activity.binding;
                if (playerBinding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                RecyclerView.ViewHolder holder3 = playerBinding4.channelList.findViewHolderForAdapterPosition(this.position);
                if (holder3 != null) {
                    View view3 = holder3.itemView;
                    if (view3 != null) {
                        view3.requestFocus();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
