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
        String nameArg = this.argument;
        BeltatorActivity activity = this.activity;
        switch (mode) {
            case 0:
                int n = BeltatorActivity.MAX_PER_PAGE_SENTINEL;
                activity.showSourcePicker(nameArg);
                break;
            default:
                int sentinel = BeltatorActivity.MAX_PER_PAGE_SENTINEL;
                // The provider name is fixed; only the argument varies.
                activity.showSearchDialog("SKTonline", nameArg);
                break;
        }
    }
}
