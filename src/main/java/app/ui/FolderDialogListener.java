/*
 * Drives the folder menu for a PlayerActivity. Kind 0 reacts to the action list by opening either
 * a rename prompt or a removal confirmation. The confirmation's positive button is a new instance
 * of this class with kind 1, which does the removal. Removal loads the folder map, drops the entry
 * and saves only if something was removed. It then moves the sidebar back to the favourites
 * category, repopulates it and shows a short toast.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import app.beltator.BeltatorUtils;
import eu.belvavo.app.PlayerActivity;
import eu.belvavo.app.R;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;

/**
 * Folder action dialog handler. Kind 0 handles the action list, and any other kind confirms removal.
 */
public final class FolderDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final PlayerActivity activity;
    public final String folderName;

    public FolderDialogListener(PlayerActivity activity, String folderName, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.folderName = folderName;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                // Item 0 is rename, and any other item index leads to the removal confirmation.
                if (which == 0) {
                    EditText editText = new EditText(activity);
                    editText.setText(folderName);
                    editText.setSingleLine(true);
                    editText.selectAll();
                    // The edited name is handed to SharedDialogClickListener kind 9 with the old
                    // folder name when Rename is pressed. Close only dismisses the dialog.
                    new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.rename_folder)).setView(editText).setNegativeButton(activity.getString(R.string.action_close), null).setPositiveButton(activity.getString(R.string.rename), new SharedDialogClickListener(activity, folderName, editText, 9)).show();
                    return;
                }
                // The confirm button reuses this class with kind 1, which performs the removal.
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.remove_folder_confirm)).setMessage(activity.getString(R.string.remove_folder_desc, new Object[]{folderName})).setNegativeButton(activity.getString(R.string.cancel), null).setPositiveButton(activity.getString(R.string.remove_folder), new FolderDialogListener(activity, folderName, 1)).show();
                return;
            default:
                PlayerActivity playerActivity = this.activity;
                String folderName2 = this.folderName;
                Intrinsics.checkNotNullParameter(playerActivity, "c");
                Intrinsics.checkNotNullParameter(folderName2, "folder");
                LinkedHashMap folders = BeltatorUtils.loadFolders(playerActivity);
                // Saving is skipped when the folder is already absent, but the sidebar still
                // resets and the toast still shows.
                if (folders.remove(folderName2) != null) {
                    BeltatorUtils.saveFolders(playerActivity, folders);
                }
                // Selection moves to the favourites category before populateSidebar runs, so the
                // removed folder is no longer the selected category.
                playerActivity.selectedCategory = "Obľúbené";
                playerActivity.populateSidebar();
                String toastFolderRemoved = playerActivity.getString(R.string.toast_folder_removed);
                Intrinsics.checkNotNullExpressionValue(toastFolderRemoved, "getString(...)");
                BeltatorUtils.makeStyledToast(playerActivity, toastFolderRemoved, 0).show();
                return;
        }
    }
}
