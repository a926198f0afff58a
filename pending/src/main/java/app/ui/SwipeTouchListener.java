package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gesture detector input stops once the finger leaves touchSlop of the down point. Only
 * ACTION_CANCEL is forwarded after that.
 */
public final class SwipeTouchListener implements View.OnTouchListener {
	public final G1.k_2 downX;
	public final G1.k_2 downY;
	public final G1.j_2 moved;
	public final GestureDetector gestureDetector;
	public final int touchSlop;

	public SwipeTouchListener(G1.k_2 downX, G1.k_2 downY, G1.j_2 moved, GestureDetector gestureDetector, int touchSlop) {
		this.downX = downX;
		this.downY = downY;
        this.moved = moved;
        this.gestureDetector = gestureDetector;
        this.touchSlop = touchSlop;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		G1.k_2 downX = this.downX;
		G1.k_2 downY = this.downY;
		G1.j_2 moved = this.moved;
		GestureDetector detector = this.gestureDetector;
		boolean handled = false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				downX.g = event.getX();
				downY.g = event.getY();
				moved.g = false;
				detector.onTouchEvent(event);

				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Moving past touchSlop on either axis sets moved. It stays set until the next
				// ACTION_DOWN.
				if ( Math.abs(event.getY() - downY.g) > touchSlop || Math.abs(event.getX() - downX.g) > touchSlop) moved.g = true;

				if (!moved.g) {
					detector.onTouchEvent(event);
					break;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
				if (!moved.g) {
					detector.onTouchEvent(event);
					// Only an ACTION_UP without movement is consumed. Every other event returns
					// false, so the view's own touch handling still gets it.
					handled = true;
					break;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// Cancel marks the gesture as moved but still reaches the detector, so it can
				// reset.
				moved.g = true;
				detector.onTouchEvent(event);
				break;
			default: break;
		}
		return handled;
	}
}
