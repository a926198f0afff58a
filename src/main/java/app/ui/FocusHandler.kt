package app.ui

import android.graphics.Color
import android.view.View
import android.widget.Button
import eu.belvavo.app.PlayerActivity

/**
 * Kinds 0 and 1 recolor Button text. Any other kind requires data to be a PlayerActivity.
 */
class FocusHandler(private val kind: Int, private val data: Any?) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                val btn = v as Button
                // Focused text is white. Unfocused text uses the Int in data, or white when data
                // is null.
                val color = if (!hasFocus) ((data as Int?) ?: Color.WHITE) else Color.WHITE
                btn.setTextColor(color)
            }
            1 -> {
                val btn = v as Button
                val color = if (!hasFocus) ((data as Int?) ?: Color.WHITE) else Color.WHITE
                btn.setTextColor(color)
            }
            else -> {
                val activity = data as PlayerActivity
                activity.controlsFocused = hasFocus
                if (hasFocus) {
                    activity.updateProgramInfo(false)
                } else {
                    // Any pending clear is removed first, so at most one is queued. It is reposted
                    // only while pendingSeekPosition is set.
                    activity.handler.removeCallbacks(activity.applySeekTask)
                    if (activity.pendingSeekPosition != null) {
                        activity.handler.post(activity.applySeekTask)
                    }
                }
            }
        }
    }
}
