/*
 * Dialog button listener that calls reload on the search task whichever button is pressed; the
 * kind value is stored, but every branch does the same thing.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Search task reloaded on each click, shared with whatever created this listener.
     */
    public final BeltatorSearchTask task;

    public DismissClickListener(BeltatorSearchTask task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    /**
     * Every kind behaves the same way: any button dismisses the search task, whichever button was
     * pressed.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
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
