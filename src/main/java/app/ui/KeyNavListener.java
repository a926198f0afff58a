/*
 * Key listener for RecyclerView rows that routes D-pad and Enter presses to callbacks on the
 * owning adapter. Kind 0 casts target and owner to RowViewHolder and GuideAdapter: a held Center
 * or Enter is timed by a PendingPress posted on the adapter's handler, and left, right, and up on
 * the top row call adapter actions. Other kinds cast them to ProgramViewHolder and ProgramAdapter,
 * where left calls keyAction and up or down are consumed at the list ends.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;

// D-pad handling for guide rows (kind 0) and program rows (other kinds).
public final class KeyNavListener implements View.OnKeyListener {
    /**
     * Decides the casts in onKey; a kind that doesn't fit the holder and adapter types throws
     * ClassCastException.
     */
    public final int kind;
    public final RecyclerView.ViewHolder target;
    public final RecyclerView.Adapter owner;

    public KeyNavListener(RecyclerView.ViewHolder target, RecyclerView.Adapter owner, int kind) {
        this.kind = kind; this.target = target; this.owner = owner;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) { switch (kind) {
        case 0: { // guide row
            final RowViewHolder holder = (RowViewHolder) target; final GuideAdapter adapter = (GuideAdapter) owner;
            // NO_POSITION means the holder is not bound to an adapter position, so the key is left
            // unhandled.
            int position = holder.getBindingAdapterPosition(); if (position == RecyclerView.NO_POSITION) return false;
            // Center/Enter held for 3 s fires the long-press action; the matching release is then consumed.
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && adapter.optionsAction != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    // Only the first down event starts the 3 s timer, since key repeats have a
                    // nonzero count. An earlier pending long press is cancelled first, so at most
                    // one is queued.
                    adapter.scheduled = false; final PendingPress refresh = adapter.pendingUpdate;
                    if (refresh != null) adapter.handler.removeCallbacks(refresh);
                    PendingPress pending = new PendingPress(holder, adapter, 0);
                    adapter.handler.postDelayed(pending, 3000); adapter.pendingUpdate = pending;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    final PendingPress pending = adapter.pendingUpdate; if (pending != null) adapter.handler.removeCallbacks(pending);
                    // scheduled is true only if the long press already fired; the release is then
                    // consumed so it does not also act as a click. Otherwise the release falls
                    // through and returns false.
                    adapter.pendingUpdate = null; if (adapter.scheduled) { adapter.scheduled = false; return true; }
                }
            }
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            switch (keyCode) { case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (adapter.leftKeyAction == null) return false; adapter.leftKeyAction.invoke(adapter.items.get(position), position); return true; case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (adapter.rightKeyAction == null) return false; adapter.rightKeyAction.invoke(adapter.items.get(position), position); return true; case KeyEvent.KEYCODE_DPAD_UP:
                    if (position != 0) return false; if (adapter.listener == null) return false; adapter.listener.invoke(); return true; default: return false; }
        }
        default: { // program row
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            final ProgramViewHolder holder = (ProgramViewHolder) target;
            int position = holder.getBindingAdapterPosition(); if (position == RecyclerView.NO_POSITION) return false;
            final ProgramAdapter adapter = (ProgramAdapter) owner;
            switch (keyCode) { case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (adapter.keyAction != null) { adapter.keyAction.invoke(); return true; } return false; case KeyEvent.KEYCODE_DPAD_UP:
                    return position == 0; case KeyEvent.KEYCODE_DPAD_DOWN:
                    return position == CollectionsKt.getLastIndex(adapter.items); default: return false; }
        }
    }}
}
