/*
 * Click handler shared by the folder menu and the delete confirmation, with kind choosing the
 * branch. Renaming opens a prefilled text field and passes it to a SharedDialogClickListener of
 * kind 3. Deleting loads the folder map, removes the folder's entry, and saves only if an entry
 * was removed. It then resets the activity's selected category, rebuilds its folder buttons and
 * shows a toast.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import app.beltator.BeltatorUtils;
import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.R;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;

/**
 * Handles the folder dialogs. Kind 0 reacts to the folder menu: item 0 renames, any other item
 * asks to delete. Any other kind performs the deletion after the confirmation dialog's positive
 * button.
 */
public final class ChannelDialogListener implements DialogInterface.OnClickListener {
    /**
     * 0 for the folder menu; any other value runs the confirmed deletion.
     */
    public final int kind;
    public final GuideActivity activity;
    /**
     * The folder name, used both as the map key to remove and as the rename field's starting text.
     */
    public final String key;

    public ChannelDialogListener(GuideActivity activity, String key, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String key = this.key;
        GuideActivity activity = this.activity;
        switch (kind) {
            case 0:
                // First item renames the folder, any other deletes it after confirmation
                if (which == 0) {
                    EditText nameInput = new EditText(activity);
                    nameInput.setText(key);
                    nameInput.setSingleLine(true);
                    // The whole old name is selected, so typing replaces it instead of appending
                    // to it.
                    nameInput.selectAll();
                    new android.app.AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.folder_rename_title))
                            .setView(nameInput)
                            .setNegativeButton(activity.getString(R.string.common_cancel), null)
                            .setPositiveButton(activity.getString(R.string.favorites_rename_action), new SharedDialogClickListener(activity, key, nameInput, 3))
                            .show();
                } else {
                    // The confirmation reuses this class with kind 1, so nothing is removed until
                    // its positive button is pressed.
                    new android.app.AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.folder_delete_title))
                            .setMessage(activity.getString(R.string.folder_delete_msg, new Object[]{key}))
                            .setNegativeButton(activity.getString(R.string.common_no), null)
                            .setPositiveButton(activity.getString(R.string.folder_delete_action), new ChannelDialogListener(activity, key, 1))
                            .show();
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "c");
                Intrinsics.checkNotNullParameter(key, "folder");
                // The current folders are reloaded at click time, so the removal applies to the
                // stored map rather than to a copy held by the dialog.
                LinkedHashMap map = BeltatorUtils.loadFolders(activity);
                // The map is written back only when the key was present. For a missing folder this
                // skips the write, but the view is still reset and the toast still shows.
                if (map.remove(key) != null) {
                    BeltatorUtils.saveFolders(activity, map);
                }
                // The selection moves to a fixed category so that the removed folder is no longer
                // the active one before the buttons are rebuilt.
                activity.selectedCategory = "Obľúbené";
                activity.showFolderButtons();
                String message = activity.getString(R.string.folder_deleted);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                BeltatorUtils.makeStyledToast(activity, message, 0).show();
                return;
        }
    }
}
