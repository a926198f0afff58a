/*
 * Coroutine body that reports a session start through PlaylistService.sendSessionStart, using the
 * activity's sessionId and the captured url. Any Throwable from that call is wrapped as a failure
 * and returned as null, so the coroutine itself completes normally.
 */
package app.ui;

import eu.belvavo.app.PlayerActivity;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class PlayerLoadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set only by create.
     */
    public Object scope;
    public final PlayerActivity activity;
    public final String url;

    public PlayerLoadCoroutine(PlayerActivity playerActivity, String str, Continuation continuation) {
        super(2, continuation);
        this.activity = playerActivity;
        this.url = str;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Builds a fresh instance through create and runs its body once with Unit as the result.
        return ((PlayerLoadCoroutine) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        PlayerLoadCoroutine obj2 = new PlayerLoadCoroutine(this.activity, this.url, continuation);
        obj2.scope = obj;
        return obj2;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        PlayerActivity playerActivity = this.activity;
        String stringExtra = this.url;
        Object obj_SendSessionStart;
        try {
            // sessionId is read when the body runs, not when the coroutine was built.
            obj_SendSessionStart = PlaylistService.sendSessionStart(playerActivity, playerActivity.sessionId, stringExtra);
        } catch (Throwable th) {
            // Catching Throwable also converts errors and cancellation thrown inside the call into
            // a failure value.
            obj_SendSessionStart = ResultKt.createFailure(th);
        }
        // A Result.Failure value is returned as null, so callers cannot tell it apart from a null result.
        return obj_SendSessionStart instanceof Result.Failure ? null : obj_SendSessionStart;
    }
}
