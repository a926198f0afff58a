package app.ui;

import android.content.Context;

import app.tasks.TaskRunnable;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs one session call off the main thread. Kind 0 sends stop, 1 sends start with the token, and
 * any other kind sends a ping.
 */
public final class AsyncActionRunner implements Runnable {
    public final DeviceSession session;
    public final String argument;

    public final int actionKind;

    /**
     * This constructor ignores task and always makes kind 2, a ping.
     */
    public AsyncActionRunner(TaskRunnable task, DeviceSession deviceSession, String str) {
        this.actionKind = 2;
        this.session = deviceSession;
        this.argument = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.actionKind) {
            case 0:
                DeviceSession deviceSession = this.session;
                String str = this.argument;
                try {
                    PlaylistService playlistService = PlaylistService.INSTANCE;
                    Context context = deviceSession.appContext;
                    Intrinsics.checkNotNullExpressionValue(context, "appContext");
                    playlistService.sendSessionStop(context, str);
                } catch (Throwable th) {
                    // Failures are caught here and dropped.
                    ResultKt.createFailure(th);
                }
                break;
            case 1:
                DeviceSession deviceSession2 = this.session;
                String str2 = this.argument;
                try {
                    Context context3 = deviceSession2.appContext;
                    Intrinsics.checkNotNullExpressionValue(context3, "appContext");
                    PlaylistService.sendSessionStart(context3, str2, deviceSession2.token);
                } catch (Throwable th2) {
                    ResultKt.createFailure(th2);
                }
                break;
            default:
                DeviceSession deviceSession3 = this.session;
                String str3 = this.argument;
                try {
                    PlaylistService playlistService2 = PlaylistService.INSTANCE;
                    Context context4 = deviceSession3.appContext;
                    Intrinsics.checkNotNullExpressionValue(context4, "access$getAppContext$p(...)");
                    playlistService2.sendSessionPing(context4, str3);
                } catch (Throwable th3) {
                    ResultKt.createFailure(th3);
                }
                break;
        }
    }

    public AsyncActionRunner(DeviceSession deviceSession, String str, int i) {
        this.actionKind = i;
        this.session = deviceSession;
        this.argument = str;
    }
}
