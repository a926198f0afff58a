/*
 * Handles a button in a switch-timer dialog in the guide. Kind 0 opens the timer through
 * openTimer, and any other kind deletes the stored timer by its id. The which argument is ignored,
 * so the listener's kind alone decides the action.
 */
package app.ui;

import android.content.DialogInterface;

import app.webshare.WebshareUtils;
import eu.belvavo.app.GuideActivity;

public final class TimerDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final GuideActivity activity;
    public final SwitchTimer timer;

    public TimerDialogClickListener(GuideActivity activity, SwitchTimer timer, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.timer = timer;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                activity.openTimer(timer);
                break;
            default:
                // Deletion is by the timer's id; the passed activity serves as the context.
                WebshareUtils.removeTimerById(activity, timer.id);
                break;
        }
    }
}
