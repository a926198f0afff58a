package app.ui

import android.view.View
import android.widget.Button
import eu.belvavo.app.BeltatorActivity

/** Shows the button text in white while focused or when [isSelected] is set; otherwise in the activity's muted colour. */
class ButtonFocusListener(
    private val isSelected: Boolean,
    private val activity: BeltatorActivity) : View.OnFocusChangeListener {
    /**
     * With isSelected set, the text stays white whatever the focus; the cast fails if the view
     * is not a Button.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        (v as Button).setTextColor(
            if (hasFocus || isSelected) android.graphics.Color.WHITE else activity.mutedTextColor)
    }
}
