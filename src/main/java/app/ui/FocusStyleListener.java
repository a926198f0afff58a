/*
 * Restyles a button as it gains or loses focus. It swaps between the focused and normal
 * backgrounds and text colors given at construction.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;

public final class FocusStyleListener implements View.OnFocusChangeListener {
    public final Button button;
    public final GradientDrawable focusedBackground;
    public final Drawable normalBackground;
    public final int normalTextColor;

    public FocusStyleListener(Button button, GradientDrawable focusedBackground, Drawable normalBackground, int normalTextColor) {
        this.button = button;
        this.focusedBackground = focusedBackground;
        this.normalBackground = normalBackground;
        this.normalTextColor = normalTextColor;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        this.button.setBackground(hasFocus ? this.focusedBackground : this.normalBackground);
        // The value -1 is the ARGB int 0xFFFFFFFF, which is opaque white. It is the text color
        // while the button has focus.
        this.button.setTextColor(hasFocus ? -1 : this.normalTextColor);
    }
}
