/*
 * Reacts to a tap on a carousel card by moving the hosting activity's focus to that card,
 * redrawing the old and new focused cards on touch devices that are not TVs, and then running the
 * card entry's action. The constructor captures everything the click needs. onClick reads the
 * holder's current adapter position and writes it into the activity's focusedIndex. It then
 * notifies the CarouselAdapter and only after that invokes the action, so the action runs with
 * focus already updated.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.beltator.BeltatorUtils;

import eu.belvavo.app.KinoActivity;
import eu.belvavo.app.BeltatorPlayerActivity;

/**
 * Handles clicks on carousel cards; the kind selects the hosting activity.
 */
public final class ActivityClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0 for the KinoActivity path, any other value for the
     * BeltatorPlayerActivity path.
     */
    public final int kind;
    public final AppCompatActivity activity;
    public final RecyclerView.ViewHolder holder;
    /**
     * Position captured when the listener was created; used only when the holder reports no
     * current adapter position.
     */
    public final int position;
    public final RecyclerView.Adapter adapter;
    /**
     * Card data whose action runs last in onClick; must be a KinoVideoEntry for kind 0 and a
     * VideoEntry otherwise.
     */
    public final Object entry;

    public ActivityClickListener(AppCompatActivity activity, RecyclerView.ViewHolder holder, int position, RecyclerView.Adapter adapter, Object entry, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.holder = holder;
        this.position = position;
        this.adapter = adapter;
        this.entry = entry;
    }

    /**
     * Both branches run the same steps on different types. They remember the old focusedIndex and
     * take the holder's live adapter position, falling back to the captured one when it is -1
     * (holder not bound or layout pending). Then they store it, refresh the affected cards and run
     * the action.
     */
    @Override
    public final void onClick(View view) {
        // Kind 0 expects a KinoActivity, SectionViewHolder and KinoVideoEntry. Any other kind expects
        // an BeltatorPlayerActivity, CardViewHolder and VideoEntry. A mismatched combination fails
        // with ClassCastException.
        switch (kind) {
            case 0:
                {
                    KinoActivity activity = (KinoActivity) this.activity;
                    int previous = activity.focusedIndex;
                    int adapterPosition = ((SectionViewHolder) holder).getBindingAdapterPosition();
                    Integer current = adapterPosition;
                    if (adapterPosition == -1) {
                        current = null;
                    }
                    // Example: a holder showing item 4 after an insertion above it yields 4 even
                    // if the listener was built with 3; if it reports -1, the stored 3 is used.
                    activity.focusedIndex = current != null ? current.intValue() : position;
                    // Redraw happens only on touchscreen devices that are not TVs; elsewhere
                    // focusedIndex is still updated but no card is notified.
                    if (BeltatorUtils.hasTouchscreen(activity) && !BeltatorUtils.isTvDevice(activity)) {
                        int focused = activity.focusedIndex;
                        CarouselAdapter carousel = (CarouselAdapter) adapter;
                        // Redraw the previously focused card as well as the new one
                        if (previous != focused && previous >= 0 && previous < carousel.items.size()) {
                            carousel.notifyItemChanged(previous);
                        }
                        // The new card is notified even when it equals the old one, e.g. tapping
                        // the already focused card 2 redraws only card 2.
                        carousel.notifyItemChanged(activity.focusedIndex);
                    }
                    ((KinoVideoEntry) entry).action.invoke();
                    return;
                }
            default:
                {
                    BeltatorPlayerActivity activity = (BeltatorPlayerActivity) this.activity;
                    int previous = activity.focusedIndex;
                    int adapterPosition = ((CardViewHolder) holder).getBindingAdapterPosition();
                    Integer current = adapterPosition;
                    if (adapterPosition == -1) {
                        current = null;
                    }
                    activity.focusedIndex = current != null ? current.intValue() : position;
                    if (BeltatorUtils.hasTouchscreen(activity) && !BeltatorUtils.isTvDevice(activity)) {
                        int focused = activity.focusedIndex;
                        CarouselAdapter carousel = (CarouselAdapter) adapter;
                        // The range check keeps a negative or stale index from reaching notifyItemChanged().
                        if (previous != focused && previous >= 0 && previous < carousel.items.size()) {
                            carousel.notifyItemChanged(previous);
                        }
                        carousel.notifyItemChanged(activity.focusedIndex);
                    }
                    ((VideoEntry) entry).action.invoke();
                    return;
                }
        }
    }
}
