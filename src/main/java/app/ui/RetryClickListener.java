package app.ui;

import android.content.DialogInterface;

import eu.belvavo.app.BeltatorActivity;

/**
 * Both branches act the same: they run retry.a() and ignore which button was clicked.
 */
public final class RetryClickListener implements DialogInterface.OnClickListener {
    public final int branch;
    public final MediaOpenAction retry;

    public RetryClickListener(MediaOpenAction mediaOpenAction, int i) {
        this.branch = i;
        this.retry = mediaOpenAction;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MediaOpenAction action = this.retry;
        switch (this.branch) {
            case 0:
                int i2 = BeltatorActivity.MAX_PER_PAGE_SENTINEL;
                action.invoke();
                return;
            default:
                int i3 = BeltatorActivity.MAX_PER_PAGE_SENTINEL;
                action.invoke();
                return;
        }
    }
}
