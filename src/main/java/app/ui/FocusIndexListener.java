/*
 * Records in the host activity which list row currently holds focus, by writing its focusedIndex.
 * Kind 0 pairs a SectionViewHolder with a KinoActivity host, and any other kind pairs a
 * CardViewHolder with a BeltatorPlayerActivity host. Focus loss changes nothing.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import eu.belvavo.app.KinoActivity;
import eu.belvavo.app.BeltatorPlayerActivity;

public final class FocusIndexListener implements View.OnFocusChangeListener {
    public final int kind;
    public final ViewHolder holder;
    /**
     * Position captured at bind time, used when the holder has no current adapter position.
     */
    public final int position;
    public final AppCompatActivity activity;

    public FocusIndexListener(AppCompatActivity activity, ViewHolder holder, int position, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // The kind picks the holder and host types. A host that does not match the kind throws
        // ClassCastException.
        switch (kind) {
            case 0:
                if (hasFocus) {
                    SectionViewHolder sectionViewHolder = (SectionViewHolder) this.holder;
                    int currentPosition = sectionViewHolder.getBindingAdapterPosition();
                    Integer knownPosition = Integer.valueOf(currentPosition);
                    // getBindingAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the
                    // holder is unbound or its position is pending. Then the bind-time position is
                    // stored instead: a result of -1 with position 4 stores 4.
                    if (currentPosition == -1) {
                        knownPosition = null;
                    }
                    int index = knownPosition != null ? knownPosition.intValue() : this.position;
                    ((KinoActivity) this.activity).focusedIndex = index;
                    return;
                }
                return;
            default:
                if (hasFocus) {
                    CardViewHolder cardViewHolder = (CardViewHolder) this.holder;
                    int currentPosition = cardViewHolder.getBindingAdapterPosition();
                    Integer knownPosition = Integer.valueOf(currentPosition);
                    // Same fallback as kind 0, applied to the card list.
                    if (currentPosition == -1) {
                        knownPosition = null;
                    }
                    int index = knownPosition != null ? knownPosition.intValue() : this.position;
                    ((BeltatorPlayerActivity) this.activity).focusedIndex = index;
                    return;
                }
                return;
        }
    }
}
