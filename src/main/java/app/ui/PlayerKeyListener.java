/*
 * Key handler for one button in a player list. For the entry whose name equals the fixed string in
 * the first test, holding OK or Enter posts a 4 s timer that sets longPressFired and opens the
 * search dialog; releasing the key cancels the timer and consumes the release if the timer already
 * ran. For every entry, DOWN events are then checked so focus stops at the list ends.
 * longPressFired and pendingHolder are Ref boxes shared with the posted runnable, which writes the
 * flag when it runs.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import eu.belvavo.app.PlayerActivity;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class PlayerKeyListener implements View.OnKeyListener {
    public final String name;
    public final Ref.BooleanRef longPressFired;
    /**
     * Holds the posted runnable while the key is down so that UP can cancel it; null otherwise.
     */
    public final Ref.ObjectRef pendingHolder;
    public final Button button;
    public final PlayerActivity player;
    /**
     * This button's position in items, compared with 0 and with the last index.
     */
    public final int listIndex;
    public final ArrayList items;

    public PlayerKeyListener(String name, Ref.BooleanRef longPressFired, Ref.ObjectRef pendingHolder, Button button, PlayerActivity playerActivity, int listIndex, ArrayList items) {
        this.name = name;
        this.longPressFired = longPressFired;
        this.pendingHolder = pendingHolder;
        this.button = button;
        this.player = playerActivity;
        this.listIndex = listIndex;
        this.items = items;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean isFavorites = Intrinsics.areEqual(this.name, "Ob\u013e\u00faben\u00e9");
        PlayerActivity playerActivity = this.player;
        // Holding OK/Enter on the favourites entry schedules a delayed action after 4 s
        if (isFavorites && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            Button button = this.button;
            Ref.ObjectRef pendingHolder = this.pendingHolder;
            Ref.BooleanRef longPressFired = this.longPressFired;
            switch (keyEvent.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    // Auto-repeat DOWN events while the key is held have a repeat count above 0
                    // and post nothing, so the 4 s are counted from the first press.
                    if (keyEvent.getRepeatCount() == 0) {
                        longPressFired.element = false;
                        Runnable runnable = () -> { longPressFired.element = true; playerActivity.showSearchDialog(); };
                        button.getHandler().postDelayed(runnable, 4000L);
                        pendingHolder.element = runnable;
                        break;
                    }
                    break;
                case KeyEvent.ACTION_UP:
                    Runnable pendingAction = (Runnable) pendingHolder.element;
                    if (pendingAction != null) {
                        // A release before 4 s removes the runnable, so the search dialog never
                        // opens and the flag stays false; for example, a 1 s press falls through
                        // to the navigation check below.
                        button.getHandler().removeCallbacks(pendingAction);
                    }
                    pendingHolder.element = null;
                    // If the flag is true at release, the UP event is consumed and cleared, so the
                    // next press starts from false.
                    if (longPressFired.element) {
                        longPressFired.element = false;
                        return true;
                    }
                    break;
            }
        }
        // On DOWN, UP (19) at index 0 and DOWN (20) at the last index are consumed, so
        // focus cannot move past either end. RIGHT (22) opens the controls.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int listIndex = this.listIndex;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (listIndex == 0) {
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // getLastIndex is size - 1, so an empty items list gives -1 and never matches.
                    if (listIndex == CollectionsKt.getLastIndex(this.items)) {
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    playerActivity.showControls(true);
                    return true;
            }
        }
        // false leaves the event to the default focus search and click handling.
        return false;
    }
}
