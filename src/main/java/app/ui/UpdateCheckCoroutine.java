/*
 * Coroutine body that asks PlaylistService.fetchLatestApkUrl for the newest APK address and
 * returns it. Any Throwable from that call turns into null instead of failing the coroutine.
 */
package app.ui;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class UpdateCheckCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;

    public UpdateCheckCoroutine(Continuation continuation) {
        super(2, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((UpdateCheckCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        UpdateCheckCoroutine coroutine = new UpdateCheckCoroutine(continuation);
        coroutine.scope = scope;
        return coroutine;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Object apkUrl;
        try {
            // Takes no arguments, so every run makes the same request.
            apkUrl = PlaylistService.fetchLatestApkUrl();
        } catch (Throwable error) {
            apkUrl = ResultKt.createFailure(error);
        }
        // A Result.Failure result comes back as null, so callers get either the value or null.
        return apkUrl instanceof Result.Failure ? null : apkUrl;
    }
}
