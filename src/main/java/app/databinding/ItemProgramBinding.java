package app.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Views of the guide's programme row (2131558445), written by hand. */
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
