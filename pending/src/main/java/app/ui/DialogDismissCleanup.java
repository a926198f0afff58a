package app.ui;

import android.content.DialogInterface;
import android.os.Handler;

import eu.belvavo.app.BeltatorActivity;

import G1.l_2;
import G1.n_2;

import java.util.concurrent.ExecutorService;

public final class DialogDismissCleanup implements DialogInterface.OnDismissListener {
    public final l_2 dialogState;
    public final n_2 retryState;
    public final ExecutorService executor;
    public final Handler handler;

    public DialogDismissCleanup(l_2 dialogState, n_2 retryState, ExecutorService executorService, Handler handler) {
        this.dialogState = dialogState;
        this.retryState = retryState;
        this.executor = executorService;
        this.handler = handler;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        int i = BeltatorActivity.MAX_PER_PAGE_SENTINEL;
        this.dialogState.g++;
        Runnable runnable = (Runnable) this.retryState.h;
        if (runnable != null) {
            this.handler.removeCallbacks(runnable);
        }
        this.executor.shutdownNow();
    }
}
