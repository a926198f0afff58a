/*
 * Drives the programme guide from posted work. Kind 0 scrolls the programme list to the current
 * programme when showing today, or to the top for other days. It then posts a GuideFocusRunnable
 * to focus that row. Kind 1 and every other kind re-run refreshEpg(false), unless the activity is
 * finishing or destroyed.
 */
package app.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.GuideBinding;
import eu.belvavo.app.GuideActivity;

import kotlin.jvm.internal.Intrinsics;

public final class GuideRunnable implements Runnable {
    public final int kind;
    public final GuideActivity activity;

    public GuideRunnable(GuideActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        GuideActivity guideActivity = this.activity;
        switch (i) {
            case 0:
                // Example: dayOffset 0 with currentProgramIndex 12 targets row 12; dayOffset 1
                // targets row 0.
                int targetIndex = guideActivity.dayOffset == 0 ? guideActivity.currentProgramIndex : 0;
                GuideBinding guideBinding = guideActivity.binding;
                if (guideBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                RecyclerView.LayoutManager layoutManager = guideBinding.programList.getLayoutManager();
                // If the list has no LinearLayoutManager, the scroll is skipped, but the focus
                // request is still posted.
                LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
                if (linearLayoutManager != null) {
                    linearLayoutManager.scrollToPosition(targetIndex);
                }
                GuideBinding guideBinding2 = guideActivity.binding;
                if (guideBinding2 != null) {
                    // Posting onto programList lets the scroll take effect before
                    // GuideFocusRunnable kind 3 looks for the row.
                    guideBinding2.programList.post(new GuideFocusRunnable(guideActivity, targetIndex, 3));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
            case 1:
                // Skips the refresh once the activity is finishing or destroyed, so no EPG work
                // runs for a closing screen.
                if (!guideActivity.isFinishing() && !guideActivity.isDestroyed()) {
                    guideActivity.refreshEpg(false);
                }
                break;
            default:
                // Same action as kind 1.
                if (!guideActivity.isFinishing() && !guideActivity.isDestroyed()) {
                    guideActivity.refreshEpg(false);
                }
                break;
        }
    }
}
