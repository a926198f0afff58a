/*
 * Swaps a ListView's selector when its focus changes: a rounded focus selector built from
 * cornerRadius while focused, a transparent ColorDrawable once focus leaves.
 */
package app.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import app.webshare.WebshareUtils;

public final class ListFocusChangeListener implements View.OnFocusChangeListener {
    public final ListView listView;
    public final float cornerRadius;

    public ListFocusChangeListener(ListView listView, float cornerRadius) {
        this.listView = listView;
        this.cornerRadius = cornerRadius;
    }

    // The selector is only drawn while the list has focus.
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        Drawable selector = hasFocus ? WebshareUtils.buildFocusSelector(this.cornerRadius) : new ColorDrawable(0);
        this.listView.setSelector(selector);
        // Visible rows are redrawn at once, so the selector change shows without waiting for
        // another layout pass.
        this.listView.invalidateViews();
    }
}
