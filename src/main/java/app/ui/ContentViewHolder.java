/*
 * RecyclerView view holder whose item view is a LinearLayout, kept as container so binding code
 * can fill it.
 */
package app.ui;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class ContentViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout container;

    public ContentViewHolder(LinearLayout linearLayout) {
        super(linearLayout);
        this.container = linearLayout;
    }
}
