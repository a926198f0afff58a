/*
 * Forwards touch events to a GestureDetector only while the finger stays within touchSlop of where
 * it went down, so drags do not register as taps. Down records the position and clears moved. A
 * move beyond slop on either axis sets moved, after which moves and the final up are withheld from
 * the detector. Cancel sets moved and still forwards the event, and only an up without movement is
 * consumed.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Ref;

public final class SwipeTouchListener implements View.OnTouchListener {
	public final Ref.FloatRef downX;
	public final Ref.FloatRef downY;
	public final Ref.BooleanRef moved;
	public final GestureDetector gestureDetector;
	public final int touchSlop;

	public SwipeTouchListener(Ref.FloatRef downX, Ref.FloatRef downY, Ref.BooleanRef moved, GestureDetector gestureDetector, int touchSlop) {
		this.downX = downX;
		this.downY = downY;
        this.moved = moved;
        this.gestureDetector = gestureDetector;
        this.touchSlop = touchSlop;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		Ref.FloatRef downX = this.downX;
		Ref.FloatRef downY = this.downY;
		Ref.BooleanRef moved = this.moved;
		GestureDetector detector = this.gestureDetector;
		boolean handled = false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				downX.element = event.getX();
				downY.element = event.getY();
				moved.element = false;
				detector.onTouchEvent(event);

				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// For example, with touchSlop 8, a down at (100,100) and a move to (105,109) gives
				// a vertical distance of 9 > 8, so moved is set.
				if ( Math.abs(event.getY() - downY.element) > touchSlop || Math.abs(event.getX() - downX.element) > touchSlop) moved.element = true;

				if (!moved.element) {
					detector.onTouchEvent(event);
					break;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
				if (!moved.element) {
					detector.onTouchEvent(event);
					handled = true;
					break;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				moved.element = true;
				detector.onTouchEvent(event);
				break;
			default: break;
		}
		return handled;
	}
}
