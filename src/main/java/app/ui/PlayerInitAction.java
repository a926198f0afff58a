/*
 * A coroutine body that calls BeltatorUtils.checkAccountStatus for a PlayerActivity and returns
 * its result. invoke builds a fresh instance through create for each launch and starts it with
 * Unit. invokeSuspend first rethrows any failure it was resumed with.
 */
package app.ui;

import eu.belvavo.app.PlayerActivity;

import app.beltator.BeltatorUtils;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class PlayerInitAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PlayerActivity activity;

    public PlayerInitAction(PlayerActivity playerActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = playerActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PlayerInitAction) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PlayerInitAction(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // checkAccountStatus is called without a continuation, so the body completes in a single
        // invokeSuspend call.
        return BeltatorUtils.checkAccountStatus(this.activity);
    }
}
