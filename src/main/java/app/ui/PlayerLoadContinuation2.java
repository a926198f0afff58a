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
 * Runs PlaylistService.sendSessionStart for the activity's sessionId and displayTitle.
 */
public final class PlayerLoadContinuation2 extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object L$0;
    public final PlayerActivity activity;

    public PlayerLoadContinuation2(PlayerActivity activity, Continuation completion) {
        super(2, completion);
        this.activity = activity;
    }

    /* Override */
    public final Object invoke(Object obj, Object obj2) {
        return ((PlayerLoadContinuation2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    /* Override */
    public final Continuation create(Object value, Continuation completion) {
        // Each call builds a fresh instance and keeps the argument in L$0.
        PlayerLoadContinuation2 result = new PlayerLoadContinuation2(this.activity, completion);
        result.L$0 = value;
        return result;
    }

    /* Override */
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);

        CoroutineScope scope = (CoroutineScope) this.L$0;
        PlayerActivity activity = this.activity;
        Object value;
        // Every Throwable is caught and passed to createFailure, so this block never throws. A Result.Failure
        // result is mapped to null below.
        try {
            value = PlaylistService.sendSessionStart(activity, activity.sessionId, activity.displayTitle());
        } catch (Throwable e) {
            value = ResultKt.createFailure(e);
        }
        // A failed load yields null
        return value instanceof Result.Failure ? null : value;
    }
}
