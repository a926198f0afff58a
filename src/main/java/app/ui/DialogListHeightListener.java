/*
 * Once the dialog is shown, its list is resized to 60% of the display height by changing the
 * height in the list's existing layout params.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;

import eu.belvavo.app.BeltatorActivity;

public final class DialogListHeightListener implements DialogInterface.OnShowListener {
    public final BeltatorActivity activity;
    public final ListView list;

    public DialogListHeightListener(BeltatorActivity activity, ListView list) {
        this.activity = activity;
        this.list = list;
    }

    public void onShow(DialogInterface dlg) {
        BeltatorActivity act = this.activity;
        // A 1920-pixel display gives 1152; the cast drops any fraction.
        int targetHeight = (int) (act.getResources().getDisplayMetrics().heightPixels * 0.6f);
        ViewGroup.LayoutParams lp = this.list.getLayoutParams();
        lp.height = targetHeight;
        this.list.setLayoutParams(lp);
    }
}
