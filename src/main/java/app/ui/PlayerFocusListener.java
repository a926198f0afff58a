package app.ui;

import android.view.View;

import eu.belvavo.app.PlayerActivity;

/**
 * Records the day of the view that gained focus. Losing focus leaves selectedDay
 * unchanged.
 */
public final class PlayerFocusListener implements View.OnFocusChangeListener {
    public final PlayerActivity activity;
    public final int day;

    public PlayerFocusListener(PlayerActivity playerActivity, int day) {
        this.activity = playerActivity;
        this.day = day;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.activity.selectedDay = this.day;
        }
    }
}
