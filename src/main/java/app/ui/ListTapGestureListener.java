/*
 * Translates gestures on a ListView into list positions: a double tap asks the handler and reports
 * its answer, while a confirmed single tap performs a normal item click.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ListTapGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final Function1 doubleTapHandler;
    public final ListView listView;

    public ListTapGestureListener(ListView listView, Function1 doubleTapHandler) {
        this.listView = listView;
        this.doubleTapHandler = doubleTapHandler;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        ListView listView = this.listView;
        // pointToPosition gives -1 when the point is off every row; taps outside 0..count-1 return
        // false without calling the handler.
        int position = listView.pointToPosition((int) e.getX(), (int) e.getY());
        if (position < 0 || position >= listView.getCount() || !((Boolean) this.doubleTapHandler.invoke(Integer.valueOf(position))).booleanValue()) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        // Returns true for every down event, so the detector's onTouchEvent reports the gesture as
        // handled.
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        ListView listView = this.listView;
        int position = listView.pointToPosition((int) e.getX(), (int) e.getY());
        if (position >= 0 && position < listView.getCount()) {
            // getChildAt takes an index among the visible children, so the position is offset by
            // the first visible one; e.g. position 12 with first visible 10 uses child 2.
            listView.performItemClick(listView.getChildAt(position - listView.getFirstVisiblePosition()), position, listView.getAdapter().getItemId(position));
        }
        return true;
    }
}
