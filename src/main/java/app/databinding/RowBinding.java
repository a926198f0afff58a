/*
 * Groups a guide channel row's root with its title, subtitle and thumbnail views, all passed in by
 * the caller and fixed afterwards.
 */
package app.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Views of the guide's channel row (list_item_channel_guide), written by hand. */
public final class RowBinding {
    public final LinearLayout root;
    public final TextView title;
    public final TextView subtitle;
    public final ImageView thumbnail;

    public RowBinding(LinearLayout root, TextView title, TextView subtitle, ImageView thumbnail) {
        this.root = root;
        this.title = title;
        this.subtitle = subtitle;
        this.thumbnail = thumbnail;
    }
}
