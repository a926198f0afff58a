package app.ui;

import eu.belvavo.app.LoginActivity;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;

/**
 * Carries the entered input, which create copies into each new instance along with the activity.
 */
public final class LoginCoroutine extends ContinuationImpl implements Function2<Object, Object, Object> {

    public final LoginActivity activity;

    public final String input;

    public LoginCoroutine(LoginActivity loginActivity, String str, Continuation continuation) {
        super(continuation);
        this.activity = loginActivity;
        this.input = str;
    }

    /**
     * Unlike the load coroutines, the value of invokeSuspend is discarded and unit is always returned.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        LoginCoroutine loginCoroutine = (LoginCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        loginCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoginCoroutine(this.activity, this.input, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        String str = this.input;
        LoginActivity loginActivity = this.activity;
        // applyLogin always runs before finishLogin, on the same activity.
        PlaylistService.savePlaylistCache(loginActivity, str);
        PlaylistService.recordPlaylistCheck(loginActivity);
        return Unit.INSTANCE;
    }
}
