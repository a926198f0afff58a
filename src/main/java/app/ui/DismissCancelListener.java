package app.ui;

import android.content.DialogInterface;

import eu.belvavo.app.BeltatorActivity;

/**
 * Cancel handler used by several dialogs.
 */
public final class DismissCancelListener implements DialogInterface.OnCancelListener {
    public final int $r8$classId;
    public final BeltatorSearchTask f$0;

    public DismissCancelListener(BeltatorSearchTask beltatorSearchTask, int i) {
        this.$r8$classId = i;
        this.f$0 = beltatorSearchTask;
    }

    /**
     * Every id behaves the same way: cancelling, for example with Back, dismisses the search task
     * just as a button press would.
     */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch ($r8$classId) {
            case 0:
                BeltatorSearchTask task = this.f$0;
                task.reload();
                break;
            case 1:
                BeltatorSearchTask task2 = this.f$0;
                task2.reload();
                break;
            case 2:
                BeltatorSearchTask task3 = this.f$0;
                task3.reload();
                break;
            default:
                BeltatorSearchTask task4 = this.f$0;
                task4.reload();
                break;
        }
    }
}
