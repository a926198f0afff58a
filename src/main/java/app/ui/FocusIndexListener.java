package app.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import eu.belvavo.app.KinoActivity;
import eu.belvavo.app.BeltatorPlayerActivity;

/**
 * Focus listener that records the focused card index in the host activity.
 */
public final class FocusIndexListener implements View.OnFocusChangeListener {
    public final int $r8$classId;
    public final ViewHolder f$0;
    public final int f$1;
    public final AppCompatActivity f$2;

    public FocusIndexListener(AppCompatActivity activityHost, ViewHolder viewHolder, int i, int i2) {
        this.$r8$classId = i2;
        this.f$2 = activityHost;
        this.f$0 = viewHolder;
        this.f$1 = i;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        // The id picks the holder and host types. A host that does not match the id throws
        // ClassCastException.
        switch ($r8$classId) {
            case 0:
                if (z) {
                    SectionViewHolder sectionViewHolder = (SectionViewHolder) this.f$0;
                    int currentPosition = sectionViewHolder.getBindingAdapterPosition();
                    Integer valueOf = Integer.valueOf(currentPosition);
                    // -1 means the holder has no current position. The index captured at
                    // construction is used instead.
                    if (currentPosition == -1) {
                        valueOf = null;
                    }
                    int index = valueOf != null ? valueOf.intValue() : this.f$1;
                    ((KinoActivity) this.f$2).focusedIndex = index;
                    return;
                }
                return;
            default:
                if (z) {
                    CardViewHolder cardViewHolder = (CardViewHolder) this.f$0;
                    int currentPosition2 = cardViewHolder.getBindingAdapterPosition();
                    Integer valueOf2 = Integer.valueOf(currentPosition2);
                    if (currentPosition2 == -1) {
                        valueOf2 = null;
                    }
                    int index2 = valueOf2 != null ? valueOf2.intValue() : this.f$1;
                    ((BeltatorPlayerActivity) this.f$2).focusedIndex = index2;
                    return;
                }
                return;
        }
    }
}
