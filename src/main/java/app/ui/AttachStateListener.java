/*
 * Stops a pending callback when a view leaves its window: on detach it clears the shared boolean
 * flag and removes the callback from the handler, while attach does nothing beyond the null check.
 */
package app.ui;

import android.os.Handler;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final Ref.BooleanRef attached;
    public final Handler handler;
    public final ActionRunnable callback;

    public AttachStateListener(Ref.BooleanRef activeFlag, Handler handler, ActionRunnable runnable) {
        this.attached = activeFlag;
        this.handler = handler;
        this.callback = runnable;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        // The flag object is passed in by the creator and shared with it, so the creator can see
        // that the view is gone.
        this.attached.element = false;
        this.handler.removeCallbacks(this.callback);
    }
}
