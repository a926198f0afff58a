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
 * Folder action dialog handler. Id 0 handles the action list, and any other id confirms removal.
 */
public final class FolderDialogListener implements DialogInterface.OnClickListener {
    public final int $r8$classId;
    public final PlayerActivity f$0;
    public final String f$1;

    public FolderDialogListener(PlayerActivity playerActivity, String str, int i) {
        this.$r8$classId = i;
        this.f$0 = playerActivity;
        this.f$1 = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch ($r8$classId) {
            case 0:
                PlayerActivity this$0 = this.f$0;
                String folderName = this.f$1;
                // Item 0 opens a rename prompt prefilled with the current name and selected. Any
                // other item asks for removal confirmation.
                if (i == 0) {
                    EditText editText = new EditText(this$0);
                    editText.setText(folderName);
                    editText.setSingleLine(true);
                    editText.selectAll();
                    new AlertDialog.Builder(this$0).setTitle(this$0.getString(R.string.rename_folder)).setView(editText).setNegativeButton(this$0.getString(R.string.action_close), null).setPositiveButton(this$0.getString(R.string.rename), new DialogClickListener2(this$0, folderName, editText, 9)).show();
                    return;
                }
                // The confirm button reuses this class with id 1, which performs the removal.
                new AlertDialog.Builder(this$0).setTitle(this$0.getString(R.string.remove_folder_confirm)).setMessage(this$0.getString(R.string.remove_folder_desc, new Object[]{folderName})).setNegativeButton(this$0.getString(R.string.cancel), null).setPositiveButton(this$0.getString(R.string.remove_folder), new FolderDialogListener(this$0, folderName, 1)).show();
                return;
            default:
                PlayerActivity c = this.f$0;
                String folderName2 = this.f$1;
                Intrinsics.checkNotNullParameter(c, "c");
                Intrinsics.checkNotNullParameter(folderName2, "folder");
                LinkedHashMap folders = BeltatorUtils.loadFolders(c);
                // Folders are saved only if the name existed. The label reset, sidebar rebuild and
                // toast still happen when it did not.
                if (folders.remove(folderName2) != null) {
                    BeltatorUtils.saveFolders(c, folders);
                }
                // The label is set before populateSidebar so the rebuilt sidebar uses it.
                c.selectedCategory = "Obľúbené";
                c.populateSidebar();
                String toastFolderRemoved = c.getString(R.string.toast_folder_removed);
                Intrinsics.checkNotNullExpressionValue(toastFolderRemoved, "getString(...)");
                BeltatorUtils.makeStyledToast(c, toastFolderRemoved, 0).show();
                return;
        }
    }
}
