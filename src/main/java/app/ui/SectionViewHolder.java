package app.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.collections.EmptyList;
import kotlinx.coroutines.Job;

/**
 * Holder for one section row. The mutable fields are reassigned on each bind.
 */
public final class SectionViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout root;
    public final ImageView thumb;
    public final TextView title;
    public final TextView subtitle;
    public final ImageView icon;
    public String label;
    public Job pendingItem;
    public Job currentItem;
    public int selection;
    public List items;

    public SectionViewHolder(LinearLayout root, ImageView thumb, TextView title, TextView subtitle, ImageView icon) {
        super(root);
        this.root = root;
        this.thumb = thumb;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        // label and items get initial values here. pendingItem and currentItem stay null until set.
        this.label = "";
        this.items = EmptyList.INSTANCE;
    }
}
