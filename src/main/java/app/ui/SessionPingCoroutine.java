package app.ui;

import eu.belvavo.app.PlayerActivity;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that pings the panel for the player's session and gives its CheckResult. invoke
 * builds a fresh instance for each call, so every run starts from its own state.
 */
public final class SessionPingCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public Object scope;
    public final PlayerActivity activity;

    public SessionPingCoroutine(PlayerActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation continuation) {
        return ((SessionPingCoroutine) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        SessionPingCoroutine coroutine = new SessionPingCoroutine(activity, continuation);
        coroutine.scope = scope;
        return coroutine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if resumed with a failure result, before the ping is sent.
        ResultKt.throwOnFailure(result);
        PlayerActivity activity = this.activity;
        Object status;
        // Any Throwable from the ping is caught and turned into a null result instead of
        // propagating.
        try {
            status = PlaylistService.sendSessionPing(activity, activity.sessionId);
        } catch (Throwable e) {
            status = ResultKt.createFailure(e);
        }
        // a failure yields null instead of the answer
        return status instanceof Result.Failure ? null : status;
    }
}
