package app.ui;

import android.content.DialogInterface;

/**
 * Both kinds act the same: they run retry.invoke() and ignore which button was clicked.
 */
public final class RetryClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MediaOpenAction retry;

    public RetryClickListener(MediaOpenAction retry, int kind) {
        this.kind = kind;
        this.retry = retry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MediaOpenAction action = this.retry;
        switch (this.kind) {
            case 0:
                action.invoke();
                return;
            default:
                action.invoke();
                return;
        }
    }
}
