/*
 * Turns center and enter key presses on a ListView into either a long-press action or an item
 * click. Key down records the selected position and posts the long-press runnable for 3 s later.
 * Key up cancels it and clicks the saved item if the press is still active, not marked handled,
 * and the selection has not moved. The Ref holders are shared with whoever created this listener,
 * so code holding the same handled ref can suppress the click.
 */
package app.ui;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import kotlin.jvm.internal.Ref;

public final class LongPressKeyListener implements View.OnKeyListener {
	public final Ref.BooleanRef longPressActive;
	public final Handler handler;
	public final ActionRunnable longPressRunnable;
	public final Ref.BooleanRef handled;
	public final Ref.IntRef savedPosition;
	public final ListView list;

	public LongPressKeyListener(Ref.BooleanRef longPressActive, Handler handler, ActionRunnable longPressRunnable, Ref.BooleanRef handled, Ref.IntRef savedPosition, ListView list) {
        this.longPressActive = longPressActive;
        this.handler = handler;
        this.longPressRunnable = longPressRunnable;
        this.handled = handled;
        this.savedPosition = savedPosition;
        this.list = list;
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		Ref.BooleanRef active = this.longPressActive;
		Handler handler = this.handler;
		ActionRunnable runnable = this.longPressRunnable;
		boolean handlesKey = false;

		// Center/enter keys: holding for 3 s runs the long-press action, a shorter press clicks the item
		if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Any other key going down ends a pending press, so navigating during a hold
				// cancels the long press.
				active.element = false;
				handler.removeCallbacks(runnable);
			}
		} else {
			int action = event.getAction();
			Ref.BooleanRef handled = this.handled;
			Ref.IntRef position = savedPosition;
			ListView listView = list;

			if (action == 0) {
				// Auto-repeated down events while the key is held are ignored, so the 3 s timer is
				// not restarted.
				if (!active.element) {
					active.element = true;
					handled.element = false;
					position.element = listView.getSelectedItemPosition();
					handler.postDelayed(runnable, 3000L);
				}
			} else if (action == 1) {
				handler.removeCallbacks(runnable);

				boolean shouldFire = false;
				if (active.element) {
					if (!handled.element) {
						int saved = position.element;
						// A saved position of -1, meaning no selection, never clicks.
						if (saved >= 0 && saved == listView.getSelectedItemPosition()) {
							shouldFire = true;
						}
					}
				}
				active.element = false;
				if (shouldFire) {
					// The child index is relative to the first visible row; for example, saved
					// position 12 with first visible row 10 gives child 2.
					int visibleIndex = position.element - listView.getFirstVisiblePosition();
					View child = listView.getChildAt(visibleIndex);
					listView.performItemClick(child, position.element, listView.getAdapter().getItemId(position.element));
				}
			}
			handlesKey = true;
		}
		return handlesKey;
	}
}
