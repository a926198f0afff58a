package app.ui;

import android.widget.TextView;

import app.tasks.ModeTask;
import eu.belvavo.app.R;
import eu.belvavo.app.BeltatorActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Deferred action that starts the autoplay prefetch for a request. A requestId of 0 means no
 * request, and nothing happens.
 */
public final class BeltatorLoader implements Function0 {
    public final long requestId;
    public final BeltatorActivity activity;
    public final String url;

    public BeltatorLoader(long requestId, BeltatorActivity activity, String url) {
        this.requestId = requestId;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final Object invoke() {
        long j = this.requestId;
        if (j != 0) {
            String str = this.url;
            Intrinsics.checkNotNull(str);
            BeltatorActivity activity = this.activity;
            // Start the prefetch only once
            if (!activity.autoplayPending) {
                // The flag is set before the thread starts and is not cleared here, so repeated
                // calls start at most one prefetch.
                activity.autoplayPending = true;
                TextView textView = activity.status;
                if (textView != null) {
                    textView.setText(activity.getString(R.string.status_autoplay_prefetch));
                    new Thread(new ModeTask(activity, str, j, 2)).start();
                } else {
                    // Without a status view this throws before any thread starts, with the flag
                    // already set.
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
            }
        }
        return Unit.INSTANCE;
    }
}
