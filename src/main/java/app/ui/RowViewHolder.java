/*
 * RecyclerView view holder for a generated RowBinding, using the binding's root as its item view
 * and keeping the binding.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.RowBinding;

public final class RowViewHolder extends RecyclerView.ViewHolder {
    public final RowBinding binding;

    public RowViewHolder(RowBinding rowBinding) {
        super(rowBinding.root);
        this.binding = rowBinding;
    }
}
