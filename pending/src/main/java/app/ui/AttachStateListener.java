package app.ui;

import android.os.Handler;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stops the queued callback once the view leaves the window.
 */
public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final G1.j_2 attached;
    public final Handler handler;
    public final ActionRunnable callback;

    public AttachStateListener(G1.j_2 activeFlag, Handler handler, ActionRunnable runnable) {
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
        // Cleared before the callback is removed.
        this.attached.g = false;
        this.handler.removeCallbacks(this.callback);
    }
}
