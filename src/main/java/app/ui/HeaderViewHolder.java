package app.ui;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * container is the same LinearLayout that super receives as itemView.
 */
public final class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout container;

    public HeaderViewHolder(LinearLayout linearLayout) {
        super(linearLayout);
        this.container = linearLayout;
    }
}
