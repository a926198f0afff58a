package app.ui;

import eu.belvavo.app.LoginActivity;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;

/**
 * Carries the fetched playlist text, which create copies into each new instance along with the
 * activity. It saves the text as the playlist cache and records the check time.
 */
public final class LoginCoroutine extends ContinuationImpl implements Function2<Object, Object, Object> {

    public final LoginActivity activity;

    public final String playlistText;

    public LoginCoroutine(LoginActivity activity, String playlistText, Continuation continuation) {
        super(continuation);
        this.activity = activity;
        this.playlistText = playlistText;
    }

    /**
     * Unlike the load coroutines, the value of invokeSuspend is discarded and unit is always returned.
     */
    @Override
    public final Object invoke(Object scope, Object completion) {
        LoginCoroutine loginCoroutine = (LoginCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        loginCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new LoginCoroutine(this.activity, this.playlistText, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The cache is saved before the check time is recorded, on the same activity.
        PlaylistService.savePlaylistCache(this.activity, this.playlistText);
        PlaylistService.recordPlaylistCheck(this.activity);
        return Unit.INSTANCE;
    }
}
