package app.ui;

import android.content.DialogInterface;

import eu.belvavo.app.BeltatorActivity;

/**
 * Dialog click listener: mode 0 opens the source picker for the argument, any other mode opens
 * the SKTonline search for it.
 */
public final class ProviderClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final BeltatorActivity activity;
    public final String argument;

    public ProviderClickListener(BeltatorActivity activity, String argument, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.argument = argument;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is not read: each mode does the same thing on any button.
        String argument = this.argument;
        BeltatorActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.showSourcePicker(argument);
                break;
            default:
                // The provider name is fixed; only the argument varies.
                activity.showSearchDialog("SKTonline", argument);
                break;
        }
    }
}
