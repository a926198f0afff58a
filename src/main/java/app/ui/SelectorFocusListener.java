/*
 * Swaps a ListView's selector with the focus of the view this listener is attached to: the
 * gradient drawable while it has focus and the colour drawable otherwise.
 */
package app.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;

public final class SelectorFocusListener implements View.OnFocusChangeListener {
    public final ListView listView;
    public final GradientDrawable focusedDrawable;
    public final ColorDrawable unfocusedDrawable;
    public SelectorFocusListener(ListView listView, GradientDrawable gradientDrawable, ColorDrawable colorDrawable) {
        this.listView = listView;
        this.focusedDrawable = gradientDrawable;
        this.unfocusedDrawable = colorDrawable;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Drawable drawable = hasFocus ? focusedDrawable : unfocusedDrawable;
        listView.setSelector(drawable);
        // Redraws all visible rows so the new selector shows without waiting for another layout.
        listView.invalidateViews();
    }
}
