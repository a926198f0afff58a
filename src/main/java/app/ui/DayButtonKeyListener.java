/*
 * Handles remote-control keys on one button in the player activity's vertical list of day buttons.
 * On key-down, Enter, D-pad right and D-pad centre select this button's day. Up and down move
 * focus to the neighbouring button, and left is consumed with no action. Key-up events and any
 * other keys return false, so the system handles them.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import eu.belvavo.app.PlayerActivity;

import kotlin.collections.CollectionsKt;

public final class DayButtonKeyListener implements View.OnKeyListener {
    public final int position;
    public final PlayerActivity activity;
    public final int dayIndex;

    public DayButtonKeyListener(int position, int dayIndex, PlayerActivity playerActivity) {
        this.position = position;
        this.activity = playerActivity;
        this.dayIndex = dayIndex;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        PlayerActivity playerActivity = this.activity;
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int day = this.dayIndex;
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                playerActivity.selectDay(day);
                return true;
            }
            int current = this.position;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // At position 0 the up key is still consumed, so focus cannot leave the list
                    // upward. In the same way, down is consumed at the last index without moving
                    // focus.
                    if (current > 0) {
                        playerActivity.dayButtons.get(current - 1).requestFocus();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (current < CollectionsKt.getLastIndex(playerActivity.dayButtons)) {
                        playerActivity.dayButtons.get(current + 1).requestFocus();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    playerActivity.selectDay(day);
                    return true;
            }
        }
        return false;
    }
}
