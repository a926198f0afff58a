/*
 * Keeps a dialog's list focused and visibly selected. While the dialog shows, each run pulls focus
 * to the list and selects the first row if none is selected. It shows the focus selector only
 * while the list holds focus.
 */
package app.ui;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import app.webshare.WebshareUtils;

public final class ListFocusUpdater implements Runnable {
    public final AlertDialog dialog;
    public final ListView listView;
    public final float density;

    public ListFocusUpdater(AlertDialog dialog, ListView listView, float density) {
        this.dialog = dialog;
        this.listView = listView;
        this.density = density;
    }

    @Override
    public final void run() {
        // Once the dialog is no longer showing, a run does nothing.
        if (!dialog.isShowing()) {
            return;
        }
        if (!listView.hasFocus()) {
            listView.requestFocus();
        }
        if (listView.hasFocus() && listView.getCount() > 0 && listView.getSelectedItemPosition() < 0) {
            listView.setSelection(0);
        }
        // When focus is elsewhere, a fully transparent ColorDrawable hides the selector.
        listView.setSelector(listView.hasFocus() ? WebshareUtils.buildFocusSelector(density) : new ColorDrawable(0));
        listView.invalidateViews();
    }
}
