/*
 * Runs as a deferred callback with a fixed item id, activity and content type. On the first call
 * with a non-zero id it sets the activity's autoplayPending flag, shows a prefetch status text and
 * starts a ModeTask with mode 2 on a new thread.
 */
package app.ui;

import android.widget.TextView;

import app.tasks.ModeTask;
import eu.belvavo.app.R;
import eu.belvavo.app.BeltatorActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Deferred action that starts the autoplay prefetch for an item. An itemId of 0 means no
 * item, and nothing happens.
 */
public final class BeltatorLoader implements Function0 {
    public final long itemId;
    public final BeltatorActivity activity;
    public final String type;

    public BeltatorLoader(long itemId, BeltatorActivity activity, String type) {
        this.itemId = itemId;
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final Object invoke() {
        long id = this.itemId;
        if (id != 0) {
            String type = this.type;
            // A non-zero id requires a type, and a null type throws here before any activity state
            // changes.
            Intrinsics.checkNotNull(type);
            BeltatorActivity activity = this.activity;
            // Start the prefetch only once
            if (!activity.autoplayPending) {
                // The flag is set before the status view is read, so later calls skip this block
                // while the prefetch is pending.
                activity.autoplayPending = true;
                TextView textView = activity.status;
                if (textView != null) {
                    textView.setText(activity.getString(R.string.status_autoplay_prefetch));
                    // The task runs on its own new thread, off the UI thread.
                    new Thread(new ModeTask(activity, type, id, 2)).start();
                } else {
                    // This throws UninitializedPropertyAccessException, so the following throw
                    // null is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
            }
        }
        return Unit.INSTANCE;
    }
}
