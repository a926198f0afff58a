/*
 * Sends one session notification to PlaylistService through the appContext of a DeviceSession.
 * Kind 0 sends a stop, kind 1 sends a start that also carries the session token, and every other
 * kind sends a ping. DeviceSession.ensureSessionId submits kind 1 to its single-thread executor.
 * Each branch catches any Throwable and discards the wrapped failure, so a failed call never
 * reaches whatever thread runs this.
 */
package app.ui;

import android.content.Context;

import app.tasks.SessionHeartbeat;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class AsyncActionRunner implements Runnable {
    public final DeviceSession session;
    public final String sessionId;

    public final int kind;

    /**
     * Fixes kind at 2, which falls to the default branch and sends a ping for the given session
     * id.
     */
    public AsyncActionRunner(SessionHeartbeat task, DeviceSession session, String sessionId) {
        this.kind = 2;
        this.session = session;
        this.sessionId = sessionId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    Context context = this.session.appContext;
                    Intrinsics.checkNotNullExpressionValue(context, "appContext");
                    PlaylistService.sendSessionStop(context, this.sessionId);
                } catch (Throwable error) {
                    // Failures are caught here and dropped.
                    ResultKt.createFailure(error);
                }
                break;
            case 1:
                try {
                    Context startContext = this.session.appContext;
                    Intrinsics.checkNotNullExpressionValue(startContext, "appContext");
                    PlaylistService.sendSessionStart(startContext, this.sessionId, this.session.token);
                } catch (Throwable error) {
                    ResultKt.createFailure(error);
                }
                break;
            default:
                try {
                    Context pingContext = this.session.appContext;
                    Intrinsics.checkNotNullExpressionValue(pingContext, "access$getAppContext$p(...)");
                    PlaylistService.sendSessionPing(pingContext, this.sessionId);
                } catch (Throwable error) {
                    ResultKt.createFailure(error);
                }
                break;
        }
    }

    /**
     * kind selects the branch in run, and any value other than 0 or 1 behaves as a ping.
     */
    public AsyncActionRunner(DeviceSession session, String sessionId, int kind) {
        this.kind = kind;
        this.session = session;
        this.sessionId = sessionId;
    }
}
