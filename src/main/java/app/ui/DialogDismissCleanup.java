/*
 * On dialog dismissal, tears down background work tied to that dialog. It increments the shared
 * searchState counter and removes a pending retry Runnable from the handler if retryState holds
 * one. It then calls shutdownNow, which interrupts running tasks, drops queued ones and rejects
 * any later submission to that executor.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Handler;

import kotlin.jvm.internal.Ref;

import java.util.concurrent.ExecutorService;

public final class DialogDismissCleanup implements DialogInterface.OnDismissListener {
    public final Ref.IntRef searchState;
    public final Ref.ObjectRef retryState;
    public final ExecutorService executor;
    public final Handler handler;

    public DialogDismissCleanup(Ref.IntRef searchState, Ref.ObjectRef retryState, ExecutorService executorService, Handler handler) {
        this.searchState = searchState;
        this.retryState = retryState;
        this.executor = executorService;
        this.handler = handler;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        this.searchState.element++;
        // retryState may hold null when no retry is scheduled, and then nothing is removed.
        Runnable runnable = (Runnable) this.retryState.element;
        if (runnable != null) {
            this.handler.removeCallbacks(runnable);
        }
        this.executor.shutdownNow();
    }
}
