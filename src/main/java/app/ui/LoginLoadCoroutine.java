/*
 * Runs the login screen's startup work as a coroutine body. It refreshes features, then checks the
 * account status, and returns the status result to whoever resumes the coroutine.
 */
package app.ui;

import eu.belvavo.app.LoginActivity;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
import app.beltator.BeltatorUtils;

/**
 * Coroutine body for login loading. Each invoke call builds a fresh instance for the continuation, and
 * it always acts on the same activity.
 */
public final class LoginLoadCoroutine extends ContinuationImpl implements Function2<Object, Object, Object> {

    public final LoginActivity activity;

    public LoginLoadCoroutine(LoginActivity loginActivity, Continuation continuation) {
        super(continuation);
        this.activity = loginActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The scope is only cast, not kept. The new instance gets the completion, and the status
        // result is returned directly.
        return ((LoginLoadCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoginLoadCoroutine(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        LoginActivity loginActivity = this.activity;
        // Features are refreshed before the status check starts. The refresh's own return value is
        // dropped.
        BeltatorUtils.refreshFeatures(loginActivity);
        return BeltatorUtils.checkAccountStatus(loginActivity);
    }
}
