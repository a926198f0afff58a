/*
 * Keeps a program row's binding next to its root view, so binds reach the time, title and icon
 * without lookups.
 */
package app.ui;

import app.databinding.ItemProgramBinding;
import androidx.recyclerview.widget.RecyclerView;

public final class ProgramViewHolder extends RecyclerView.ViewHolder {

    public final ItemProgramBinding binding;

    public ProgramViewHolder(ItemProgramBinding itemProgramBinding) {
        super(itemProgramBinding.root);
        this.binding = itemProgramBinding;
    }
}
