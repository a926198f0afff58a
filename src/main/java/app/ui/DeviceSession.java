/*
 * Holds what session reporting needs: the application context, a main-thread Handler, a
 * single-thread executor and the token. ensureSessionId creates a random UUID only on the first
 * call. It queues the start notification on the executor and schedules the heartbeat, so repeated
 * calls, such as one per rendered first frame, change nothing.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.Intrinsics;

import app.tasks.SessionHeartbeat;

public final class DeviceSession {
    public final Context appContext;
    public final Handler mainHandler;
    public final ExecutorService executor;
    public final String token;
    public final SessionHeartbeat heartbeat;
    public String sessionId;

    public DeviceSession(Context context, String token) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.token = token;
        // Keeping the application context rather than the passed one means the session does not
        // hold on to an activity.
        this.appContext = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // One worker thread runs the queued session calls one at a time, in the order they were
        // submitted.
        this.executor = Executors.newSingleThreadExecutor();
        this.heartbeat = new SessionHeartbeat(12, this);
    }

    // Starts a session once; later calls keep the existing id.
    public final void ensureSessionId() {
        if (this.sessionId != null) {
            return;
        }
        String id = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(id, "toString(...)");
        this.sessionId = id;
        this.executor.execute(new AsyncActionRunner(this, id, 1));
        // heartbeat runs on the main thread 30 s after the session starts.
        this.mainHandler.postDelayed(this.heartbeat, 30000L);
    }
}
