/*
 * Routes a dialog button press to the player activity: kind 0 opens the library and any other kind
 * opens server settings. The pressed button index (which) is ignored, so the listener gives the
 * same action on whichever button it is attached to.
 */
package app.ui;

import android.content.DialogInterface;

import eu.belvavo.app.BeltatorPlayerActivity;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BeltatorPlayerActivity activity;

    public DialogActionListener(BeltatorPlayerActivity beltatorPlayerActivity, int kind) {
        this.kind = kind;
        this.activity = beltatorPlayerActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        BeltatorPlayerActivity beltatorPlayerActivity = this.activity;
        switch (this.kind) {
            case 0: {
                beltatorPlayerActivity.openLibrary();
                return;
            }
            default: {
                beltatorPlayerActivity.showServerSettings();
                return;
            }
        }
    }
}
