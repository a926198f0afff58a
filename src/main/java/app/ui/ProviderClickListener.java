package app.ui;

import android.content.DialogInterface;

import eu.belvavo.app.BeltatorActivity;

/**
 * Dialog click listener: mode 0 opens the source picker for the title, any other mode opens
 * the SKTonline search for it.
 */
public final class ProviderClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final BeltatorActivity activity;
    public final String title;

    public ProviderClickListener(BeltatorActivity activity, String title, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.title = title;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is not read: each mode does the same thing on any button.
        String title = this.title;
        BeltatorActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.showSourcePicker(title);
                break;
            default:
                // The provider name is fixed; only the title varies.
                activity.showSearchDialog("SKTonline", title);
                break;
        }
    }
}
