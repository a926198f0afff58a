package app.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Holder for one section row. The mutable fields are reassigned on each bind.
 */
public final class SectionViewHolder extends f1.Y_2 {
    public final LinearLayout root;
    public final ImageView thumb;
    public final TextView title;
    public final TextView subtitle;
    public final ImageView icon;
    public String label;
    public L1.e0_2 loadJob;
    public L1.e0_2 refreshJob;
    public int index;
    public List items;

    public SectionViewHolder(LinearLayout root, ImageView thumb, TextView title, TextView subtitle, ImageView icon) {
        super(root);
        this.root = root;
        this.thumb = thumb;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        // label and items get initial values here. loadJob and refreshJob stay null until set.
        this.label = "";
        this.items = v1.q_2.g;
    }
}
