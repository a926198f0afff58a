/*
 * Wraps a guide screen's account-status check as a coroutine body that a coroutine builder can
 * start with a scope and a completion.
 */
package app.ui;

import eu.belvavo.app.GuideActivity;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
import app.beltator.BeltatorUtils;

/**
 * Coroutine body that returns BeltatorUtils.checkAccountStatus for the activity. create rebinds the same activity
 * to a new continuation.
 */
public final class GuideCoroutine extends ContinuationImpl implements Function2<Object, Object, Object> {

    public final GuideActivity activity;

    public GuideCoroutine(GuideActivity guideActivity, Continuation continuation) {
        super(continuation);
        this.activity = guideActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The new instance keeps only the completion. The scope is cast but not stored, and a
        // wrong argument type throws ClassCastException.
        return ((GuideCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GuideCoroutine(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows when resumed with a failed Result. invoke always passes Unit, so a direct start
        // goes on to the check.
        ResultKt.throwOnFailure(obj);
        return BeltatorUtils.checkAccountStatus(this.activity);
    }
}
