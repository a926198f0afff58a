package app.ui;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

public final class LongPressKeyListener implements View.OnKeyListener {
	public final G1.j_2 longPressActive;
	public final Handler handler;
	public final ActionRunnable longPressRunnable;
	public final G1.j_2 handled;
	public final G1.l_2 savedPosition;
	public final ListView list;

	public LongPressKeyListener(G1.j_2 longPressActive, Handler handler, ActionRunnable longPressRunnable, G1.j_2 handled, G1.l_2 savedPosition, ListView list) {
        this.longPressActive = longPressActive;
        this.handler = handler;
        this.longPressRunnable = longPressRunnable;
        this.handled = handled;
        this.savedPosition = savedPosition;
        this.list = list;
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		G1.j_2 active = this.longPressActive;
		Handler handler = this.handler;
		ActionRunnable runnable = this.longPressRunnable;
		boolean handlesKey = false;

		// Center/enter keys: holding for 3 s runs the long-press action, a shorter press clicks the item
		if (keyCode != 23 && keyCode != 66 && keyCode != 160) {
			// Any other key going down cancels a pending long press. That key is not consumed.
			if (event.getAction() == 0) {
				active.g = false;
				handler.removeCallbacks(runnable);
			}
		} else {
			int action = event.getAction();
			G1.j_2 handled = this.handled;
			G1.l_2 position = savedPosition;
			ListView listView = list;

			if (action == 0) {
				// Key repeat sends more ACTION_DOWN events. The active flag ensures only the first
				// one saves the selection and posts the timer.
				if (!active.g) {
					active.g = true;
					handled.g = false;
					position.g = listView.getSelectedItemPosition();
					handler.postDelayed(runnable, 3000L);
				}
			} else if (action == 1) {
				handler.removeCallbacks(runnable);

				boolean shouldFire = false;
				if (active.g) {
					// Clicks only if handled is still false and the selection has not moved since
					// key down. A saved position below 0 never clicks.
					if (!handled.g) {
						int saved = position.g;
						if (saved >= 0 && saved == listView.getSelectedItemPosition()) {
							shouldFire = true;
						}
					}
				}
				active.g = false;
				if (shouldFire) {
					// ListView children cover only the visible rows, so the child index is taken
					// relative to the first visible position.
					int visibleIndex = position.g - listView.getFirstVisiblePosition();
					View child = listView.getChildAt(visibleIndex);
					listView.performItemClick(child, position.g, listView.getAdapter().getItemId(position.g));
				}
			}
			// Center and enter keys are always consumed, on both down and up.
			handlesKey = true;
		}
		return handlesKey;
	}
}
