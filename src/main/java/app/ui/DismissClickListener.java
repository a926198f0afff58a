package app.ui;

import android.content.DialogInterface;

import eu.belvavo.app.BeltatorActivity;

/**
 * Dialog button handler used by several dialogs.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int $r8$classId;
    public final BeltatorSearchTask f$0;

    public DismissClickListener(BeltatorSearchTask beltatorSearchTask, int i) {
        this.$r8$classId = i;
        this.f$0 = beltatorSearchTask;
    }

    /**
     * Every id behaves the same way: any button dismisses the search task, whichever button was
     * pressed.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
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
