package app.ui;

import android.content.DialogInterface;

/**
 * Cancel handler used by several dialogs.
 */
public final class DismissCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final BeltatorSearchTask task;

    public DismissCancelListener(BeltatorSearchTask task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    /**
     * Every kind behaves the same way: cancelling, for example with Back, dismisses the search task
     * just as a button press would.
     */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (kind) {
            case 0:
                this.task.reload();
                break;
            case 1:
                this.task.reload();
                break;
            case 2:
                this.task.reload();
                break;
            default:
                this.task.reload();
                break;
        }
    }
}
