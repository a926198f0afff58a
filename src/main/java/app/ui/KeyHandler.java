/*
 * Key listener for a favourites folder row, with kind 0 for the guide and any other kind for the
 * player. For centre or Enter, the first DOWN clears longPressDone and schedules callback 4
 * seconds later. UP cancels that callback, and consumes the release if longPressDone is set by
 * then. On other DOWN events the row keeps focus at the list's ends. Left rebuilds and re-lays the
 * panels, and Right opens the folder's category. Returning true consumes the key; false leaves it
 * to normal view handling.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.PlayerActivity;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class KeyHandler implements View.OnKeyListener {
    public final int kind;
    /**
     * Shared with callback: the flag tells the UP handler whether the long press has already
     * fired.
     */
    public final Ref.BooleanRef longPressDone;
    public final Runnable callback;
    public final AppCompatActivity target;
    public final String label;
    public final String extraLabel;
    public final String allLabel;
    public final int position;
    /**
     * Row labels of the list; only its last index is used, to spot the bottom row.
     */
    public final ArrayList labels;

    /**
     * Parameters arrive as label, allLabel, extraLabel, a different order from the field
     * declarations.
     */
    public KeyHandler(Ref.BooleanRef longPressDone, Runnable callback, AppCompatActivity target, String label, String allLabel, String extraLabel, int position, ArrayList labels, int kind) {
        this.kind = kind;
        this.longPressDone = longPressDone;
        this.callback = callback;
        this.target = target;
        this.label = label;
        this.allLabel = allLabel;
        this.extraLabel = extraLabel;
        this.position = position;
        this.labels = labels;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        ArrayList labels = this.labels;
        String extraLabel = this.extraLabel;
        String allLabel = this.allLabel;
        String label = this.label;
        int position = this.position;
        AppCompatActivity host = this.target;
        Ref.BooleanRef longPressDone = this.longPressDone;
        Runnable runnable = this.callback;
        switch (this.kind) {
            case 0: {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Repeat count 0 means only the first DOWN of a hold starts the timer.
                    // Returning false still lets the view see the press.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        longPressDone.element = false;
                        view.postDelayed(runnable, 4000L);
                        return false;
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Releasing within 4000 ms removes the pending callback, so no long-press
                        // action runs.
                        view.removeCallbacks(runnable);
                        if (longPressDone.element) {
                            // Consuming the release after a long press keeps the view's own UP
                            // handling from also treating it as a click.
                            return true;
                        }
                    }
                }
                // Only DOWN events reach the navigation switch. Centre and Enter DOWN repeats end
                // up in the default case and return false.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                GuideActivity guideActivity = (GuideActivity) host;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up is consumed on the first row, so focus cannot move above the list; on
                        // other rows it returns false and moves normally.
                        if (position == 0) {
                            break;
                        }
                        return false;
                    // Down is consumed only on the last row. With an empty list the last index
                    // is -1, which a valid row position never matches.
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (position == CollectionsKt.getLastIndex(labels)) {
                            break;
                        }
                        return false;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Categories are rebuilt before layoutPanels, so the layout sees the new
                        // list.
                        guideActivity.rebuildChannelCategories();
                        guideActivity.layoutPanels();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // The two reserved labels do not open a folder. Right is still consumed
                        // for them.
                        if (!Intrinsics.areEqual(label, allLabel) && !Intrinsics.areEqual(label, extraLabel)) {
                            Intrinsics.checkNotNullParameter(label, "folder");
                            // Example: label "Sport" gives the category "Obľúbené / Sport".
                            String category = "Obľúbené / " + label;
                            // Selects the category with false as the flag, then hides the channel
                            // panel.
                            guideActivity.setCategory(category, false);
                            guideActivity.hideChannelPanel();
                        }
                        break;
                    default:
                        return false;
                }
                // Every branch that breaks out of the switch consumes the key.
                return true;
            }
            default: {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        longPressDone.element = false;
                        view.postDelayed(runnable, 4000L);
                        return false;
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        view.removeCallbacks(runnable);
                        if (longPressDone.element) {
                            return true;
                        }
                    }
                }
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // Same flow as the guide branch, calling the player activity's methods.
                PlayerActivity playerActivity = (PlayerActivity) host;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (position == 0) {
                            break;
                        }
                        return false;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (position == CollectionsKt.getLastIndex(labels)) {
                            break;
                        }
                        return false;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Refilters channels before laying out the sidebars, matching the guide's
                        // order.
                        playerActivity.populateFilteredChannels();
                        playerActivity.layoutSidebars();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!Intrinsics.areEqual(label, allLabel) && !Intrinsics.areEqual(label, extraLabel)) {
                            Intrinsics.checkNotNullParameter(label, "folder");
                            String category = "Obľúbené / " + label;
                            // The player selects the category with true as the flag and then shows
                            // its controls, instead of hiding a panel.
                            playerActivity.selectCategory(category, true);
                            playerActivity.showControls(true);
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        }
    }
}
