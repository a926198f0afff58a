/*
 * Groups a programme row's root with its icon, time and title views. An adapter can then fill a
 * row without looking the views up again; the caller supplies all four views.
 */
package app.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import eu.belvavo.app.R;

/** Views of the guide's programme row (R.layout.item_program), written by hand. */
public final class ItemProgramBinding {
    public final LinearLayout root;
    public final ImageView icon;
    public final TextView time;
    public final TextView title;

    public ItemProgramBinding(LinearLayout root, ImageView icon, TextView time, TextView title) {
        this.root = root;
        this.icon = icon;
        this.time = time;
        this.title = title;
    }
}
