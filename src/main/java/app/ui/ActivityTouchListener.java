/*
 * Routes one view's touch events to a target chosen by kind. Two player activities toggle their
 * controls on a finger lift, a GestureDetector receives every event, and a Button is clicked on
 * lift. In the tap kinds, both down and up are consumed, while other actions return false so they
 * pass on.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import eu.belvavo.app.KinoActivity;
import eu.belvavo.app.BeltatorPlayerActivity;

/**
 * The target's type depends on kind: 0 is KinoActivity, 1 a GestureDetector, 2 a Button, any
 * other value BeltatorPlayerActivity. A mismatch throws ClassCastException.
 */
public final class ActivityTouchListener implements View.OnTouchListener {
  public final int kind;
  public final Object target;

  public ActivityTouchListener(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override // android.view.View.OnTouchListener
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    switch (this.kind) {
      case 0:
        int actionMasked = motionEvent.getActionMasked();
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP. Returning true for the down is what lets the
        // following up reach this listener at all.
        if (actionMasked != 0) {
          if (actionMasked != 1) {
            return false;
          }
          KinoActivity kinoActivity = (KinoActivity) target;
          // A tap is still consumed outside the player or while a dialog is open, but it changes
          // nothing.
          if (kinoActivity.inPlayer && !kinoActivity.dialogOpen) {
            View controlsLayout = kinoActivity.controlsLayout;
            // Visibility 0 is View.VISIBLE. A tap on visible controls restarts their hide timer;
            // otherwise, including when the layout is null, it shows them.
            if (controlsLayout != null && controlsLayout.getVisibility() == 0) {
              kinoActivity.scheduleHideControls();
            } else {
              kinoActivity.showControls(true);
            }
          }
        }
        return true;
      case 1:
        // The detector's own result decides whether the event counts as handled.
        return ((GestureDetector) target).onTouchEvent(motionEvent);
      case 2:
        // The click fires on the lift, not the press. The down returns true so that the lift
        // arrives here.
        if (motionEvent.getActionMasked() == 1) {
          ((Button) target).performClick();
        } else if (motionEvent.getActionMasked() != 0) {
          return false;
        }
        return true;
      default:
        int actionMasked2 = motionEvent.getActionMasked();
        // Same tap logic as kind 0, for the Beltator player.
        if (actionMasked2 != 0) {
          if (actionMasked2 != 1) {
            return false;
          }
          BeltatorPlayerActivity beltatorPlayerActivity = (BeltatorPlayerActivity) target;
          if (beltatorPlayerActivity.inPlayback && !beltatorPlayerActivity.dialogOpen) {
            View controlsBar = beltatorPlayerActivity.controlsBar;
            if (controlsBar != null && controlsBar.getVisibility() == 0) {
              beltatorPlayerActivity.scheduleHideControls();
            } else {
              beltatorPlayerActivity.setOverlayVisible(true);
            }
          }
        }
        return true;
    }
  }
}
