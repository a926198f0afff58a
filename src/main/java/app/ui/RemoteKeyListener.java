/*
 * Handles remote keys on a result grid item of BeltatorActivity. The activity's
 * handleKeyNavigation sees the key first. After that, left on the first grid column moves focus to
 * the categories, and select keys tell a short press from a hold. armed and handled are shared Ref
 * objects, so their state persists across key events and is visible to any code holding the same
 * refs.
 */
package app.ui;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.belvavo.app.BeltatorActivity;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import app.core.FileMenuRunnable;

/**
 * Key handler for a result grid item. Kind 0 runs an BeltatorLoader on a short press; other kinds
 * play the stored JSONObject. Holding a select key arms a 3000 ms runnable instead.
 */
public final class RemoteKeyListener implements View.OnKeyListener {
    public final int kind;
    public final BeltatorActivity activity;
    /**
     * True from the first select DOWN until its UP; prevents the runnable from being armed twice
     * in one hold.
     */
    public final Ref.BooleanRef armed;
    /**
     * Cleared on each arm; if it is true at UP, the release does not count as a short press.
     */
    public final Ref.BooleanRef handled;
    public final Runnable runnable;
    public final Object payload;

    public RemoteKeyListener(BeltatorActivity beltatorActivity, Ref.BooleanRef armed, Ref.BooleanRef handled, Runnable runnable, Object payload, int kind) {
        this.kind = kind;
        this.activity = beltatorActivity;
        this.armed = armed;
        this.handled = handled;
        this.runnable = runnable;
        this.payload = payload;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        RecyclerView recyclerView;
        Object payload = this.payload;
        Runnable runnable = this.runnable;
        Ref.BooleanRef handled = this.handled;
        Ref.BooleanRef armed = this.armed;
        BeltatorActivity beltatorActivity = this.activity;
        int position = 0;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNull(view);
                Intrinsics.checkNotNull(keyEvent);
                // When the activity's navigation consumes the key, no grid logic runs.
                if (beltatorActivity.handleKeyNavigation(view, keyCode, keyEvent)) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    RecyclerView results = beltatorActivity.results;
                    if (results == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("results");
                        throw null;
                    }
                    RecyclerView.ViewHolder holder = results.findContainingViewHolder(view);
                    if (holder == null || holder.getBindingAdapter() == null) {
                        // -1 marks a view with no holder or an unbound holder and never passes the
                        // first-column test.
                        position = -1;
                    } else {
                        position = holder.getAbsoluteAdapterPosition();
                    }
                    // Left key on the first column moves focus to the categories.
                    if (position >= 0 && position % beltatorActivity.columnCount == 0) {
                        // With columnCount 4, positions 0, 4 and 8 are in the first column, while
                        // 9 gives 9 % 4 = 1 and falls through to return false. columnCount must
                        // not be 0, or the remainder throws ArithmeticException.
                        return beltatorActivity.focusSelectedCategory();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    int action = keyEvent.getAction();
                    Handler handler = beltatorActivity.uiHandler;
                    ActionRunnable actionRunnable = (ActionRunnable) runnable;
                    // Action 0 is KeyEvent.ACTION_DOWN and 1 is ACTION_UP; in this kind any other
                    // action on a select key falls through to return false.
                    if (action == 0) {
                        // Auto-repeat DOWN events find armed already true, so the timer is
                        // armed only once per hold. handled is reset here because a short press
                        // needs it still false at key up.
                        if (!armed.element) {
                            armed.element = true;
                            handled.element = false;
                            handler.postDelayed(actionRunnable, 3000L);
                        }
                        // DOWN is consumed even when already armed, so repeats do not reach other
                        // handlers.
                        return true;
                    } else if (action == 1) {
                        // A short press means a press was in progress and handled was not set
                        // before release. The pending runnable is always cancelled on release.
                        boolean shortPress = armed.element && !handled.element;
                        armed.element = false;
                        handler.removeCallbacks(actionRunnable);
                        // Only a short press runs the loader; a hold that outlasts 3000 ms is left
                        // to the posted runnable.
                        if (shortPress) {
                            ((BeltatorLoader) payload).invoke();
                        }
                        return true;
                    }
                }
                // Other keys, and left presses outside the first column, are not consumed.
                return false;
            default:
                // This kind repeats kind 0, except that the runnable is a FileMenuRunnable, a
                // short press plays the stored JSONObject, and every select-key event returns true
                // whatever its action.
                Intrinsics.checkNotNull(view);
                Intrinsics.checkNotNull(keyEvent);
                if (beltatorActivity.handleKeyNavigation(view, keyCode, keyEvent)) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    RecyclerView results2 = beltatorActivity.results;
                    if (results2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("results");
                        throw null;
                    }
                    RecyclerView.ViewHolder holder2 = results2.findContainingViewHolder(view);
                    if (holder2 == null || holder2.getBindingAdapter() == null) {
                        position = -1;
                    } else {
                        position = holder2.getAbsoluteAdapterPosition();
                    }
                    if (position >= 0 && position % beltatorActivity.columnCount == 0) {
                        return beltatorActivity.focusSelectedCategory();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    int action2 = keyEvent.getAction();
                    Handler handler2 = beltatorActivity.uiHandler;
                    FileMenuRunnable uiRunnable = (FileMenuRunnable) runnable;
                    if (action2 != 0) {
                        if (action2 == 1) {
                            // Same short-press rule as kind 0: armed at release and handled still
                            // false.
                            boolean shortPress2 = armed.element && !handled.element;
                            armed.element = false;
                            handler2.removeCallbacks(uiRunnable);
                            if (shortPress2) {
                                beltatorActivity.playStoredItem((JSONObject) payload);
                            }
                        }
                    } else if (!armed.element) {
                        armed.element = true;
                        handled.element = false;
                        handler2.postDelayed(uiRunnable, 3000L);
                    }
                    return true;
                }
                return false;
        }
    }
}
