package app.ui;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Fetches the latest APK URL in the background.
 */
public final class StartupCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;

    public StartupCoroutine(Continuation continuation) {
        super(2, continuation);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((StartupCoroutine) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        StartupCoroutine obj2 = new StartupCoroutine(continuation);
        obj2.scope = obj;
        return obj2;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        Object obj_FetchLatestApkUrl;
        try {
            // Throwables are caught and wrapped, so the body does not throw.
            obj_FetchLatestApkUrl = PlaylistService.fetchLatestApkUrl();
        } catch (Throwable th) {
            obj_FetchLatestApkUrl = ResultKt.createFailure(th);
        }
        // A Result.Failure result comes back as null, so callers get either the value or null.
        return obj_FetchLatestApkUrl instanceof Result.Failure ? null : obj_FetchLatestApkUrl;
    }
}
