package app.ui;

import android.view.KeyEvent;
import android.view.View;

import kotlin.collections.CollectionsKt;
import eu.belvavo.app.GuideActivity;
import runnables.ResetFlagTask;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;

/**
 * Key handler for a channel row. It adds a long-press action in the favourites category and keeps
 * focus inside the list at its ends.
 */
public final class GuideLongPressKeyListener implements View.OnKeyListener {
    public final String $category;
    public final GuideActivity this$0;
    public final ArrayList current;
    public final Ref.ObjectRef longPressed$delegate;
    public final int $position;
    public final Ref.BooleanRef didLong;

    public GuideLongPressKeyListener(String str, Ref.BooleanRef flagHolder, Ref.ObjectRef md5CryptState, GuideActivity guideActivity, int i, ArrayList arrayList) {
        this.$category = str;
        this.didLong = flagHolder;
        this.longPressed$delegate = md5CryptState;
        this.this$0 = guideActivity;
        this.$position = i;
        this.current = arrayList;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        int i0 = GuideActivity.DEFAULT_INDEX;
        // Holding OK in the favourites category schedules a delayed long-press action
        if (Intrinsics.areEqual(this.$category, "Obľúbené") && (i == 23 || i == 66)) {
            // Only the first key-down schedules the task, so auto-repeat does not restart the 4000
            // ms timer. The flag is cleared before posting.
            if (keyEvent.getAction() == 0 && keyEvent.getRepeatCount() == 0) {
                Ref.BooleanRef flagHolder = this.didLong;
                flagHolder.element = false;
                ResetFlagTask task = new ResetFlagTask(flagHolder, 24, this.this$0);
                GuideActivity context = this.this$0;
                context.mainHandler.postDelayed(task, 4000L);
                this.longPressed$delegate.element = task;
            } else if (keyEvent.getAction() == 1) {
                // Key-up cancels a pending long-press that has not fired yet.
                Runnable h1 = (Runnable) this.longPressed$delegate.element;
                if (h1 != null) {
                    this.this$0.mainHandler.removeCallbacks(h1);
                }
                this.longPressed$delegate.element = null;
                // If the flag was set since key-down, the key-up is consumed so the release does
                // not also act as a normal press.
                if (this.didLong.element) {
                    this.didLong.element = false;
                    return true;
                }
            }
        }
        if (keyEvent.getAction() == 0) {
            int i2 = this.$position;
            if (i != 19) {
                if (i != 20) {
                    if (i == 22) {
                        this.this$0.hideChannelPanel();
                        return true;
                    }
                } else if (i2 == CollectionsKt.getLastIndex(this.current)) {
                    return true;
                }
            } else if (i2 == 0) {
                return true;
            }
        }
        return false;
    }
}
