package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.GuideBinding;

import eu.belvavo.app.GuideActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Focuses a row after a scroll. Kinds 0 and 4 retry once if the row has no view holder yet.
 * Kinds 1 and 2 are those retries and never post again. Kind 3 targets programList and does
 * not retry.
 */
public final class GuideFocusRunnable implements Runnable {
  public final int kind;
  public final GuideActivity activity;
  public final int position;

  public GuideFocusRunnable(GuideActivity activity, int position, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.position = position;
  }

  @Override // java.lang.Runnable
  public final void run() {
    switch (this.kind) {
      case 0:
        GuideActivity guideActivity = this.activity;
        GuideBinding guideBinding = guideActivity.binding;
        if (guideBinding == null) {
          // Inside run() this throws instead of returning, so post this runnable only after the
          // binding is set.
          Intrinsics.throwUninitializedPropertyAccessException("b");
          throw null;
        }
        RecyclerView recyclerView = guideBinding.channelList;
        int i = this.position;
        // findViewHolderForAdapterPosition(position) is null when the row is not laid out, for example right after a scroll or
        // data change.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
        if (holder == null || holder.itemView == null) {
          GuideBinding guideBinding2 = guideActivity.binding;
          if (guideBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
          }
          // Not laid out yet: retry once after a short delay
          guideBinding2.channelList.postDelayed(new GuideFocusRunnable(guideActivity, i, 1), 80L);
          return;
        }
        holder.itemView.requestFocus();
        return;
      case 1:
        GuideBinding guideBinding3 = this.activity.binding;
        if (guideBinding3 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("b");
          throw null;
        }
        RecyclerView.ViewHolder holder2 = guideBinding3.channelList.findViewHolderForAdapterPosition(this.position);
        if (holder2 == null || holder2.itemView == null) {
          // Second miss: give up quietly and leave focus where it is.
          return;
        }
        holder2.itemView.requestFocus();
        return;
      case 2:
        GuideBinding guideBinding4 = this.activity.binding;
        if (guideBinding4 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("b");
          throw null;
        }
        RecyclerView.ViewHolder holder3 = guideBinding4.channelList.findViewHolderForAdapterPosition(this.position);
        if (holder3 == null || holder3.itemView == null) {
          return;
        }
        holder3.itemView.requestFocus();
        return;
      case 3:
        GuideBinding guideBinding5 = this.activity.binding;
        if (guideBinding5 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("b");
          throw null;
        }
        // Targets the program list, unlike the other kinds.
        RecyclerView.ViewHolder holder4 = guideBinding5.programList.findViewHolderForAdapterPosition(this.position);
        if (holder4 == null || holder4.itemView == null) {
          return;
        }
        holder4.itemView.requestFocus();
        return;
      default:
        GuideActivity guideActivity2 = this.activity;
        GuideBinding guideBinding6 = guideActivity2.binding;
        if (guideBinding6 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("b");
          throw null;
        }
        RecyclerView recyclerView2 = guideBinding6.channelList;
        int channelPosition = this.position;
        RecyclerView.ViewHolder holder5 = recyclerView2.findViewHolderForAdapterPosition(channelPosition);
        if (holder5 == null || holder5.itemView == null) {
          GuideBinding guideBinding7 = guideActivity2.binding;
          if (guideBinding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
          }
          // Same as kind 0 but waits longer, 120 ms, and retries with kind 2, which does not
          // re-post.
          guideBinding7.channelList.postDelayed(new GuideFocusRunnable(guideActivity2, channelPosition, 2), 120L);
          return;
        }
        holder5.itemView.requestFocus();
        return;
    }
  }
}
