package app.ui;

import android.view.View;

import eu.belvavo.app.BeltatorActivity;

/**
 * Every tab does the same thing, whether focus was gained or lost: tab styles are redrawn on
 * each focus change.
 */
public final class BeltatorFocusListener implements View.OnFocusChangeListener {
  public final int tabIndex;
  public final BeltatorActivity activity;

  public BeltatorFocusListener(BeltatorActivity activity, int tabIndex) {
    this.tabIndex = tabIndex;
    this.activity = activity;
  }

  @Override // android.view.View.OnFocusChangeListener
  public final void onFocusChange(View view, boolean hasFocus) {
    BeltatorActivity beltatorActivity = this.activity;
    switch (this.tabIndex) {
      case 0:
        beltatorActivity.updateTabStyles();
        return;
      case 1:
        beltatorActivity.updateTabStyles();
        return;
      default:
        beltatorActivity.updateTabStyles();
        return;
    }
  }
}
