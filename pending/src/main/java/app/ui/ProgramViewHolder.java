package app.ui;

import app.databinding.ItemProgramBinding;

/**
 * Keeps the binding so the adapter reaches the time, title and icon views without lookups.
 */
public final class ProgramViewHolder extends f1.Y_2 {

    public final ItemProgramBinding binding;

    public ProgramViewHolder(ItemProgramBinding itemProgramBinding) {
        super(itemProgramBinding.root);
        this.binding = itemProgramBinding;
    }
}
