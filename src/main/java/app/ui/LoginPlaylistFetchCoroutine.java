package app.ui;

import app.webshare.WebshareUtils;
import eu.belvavo.app.LoginActivity;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

/**
 * Fetches the body of the stream URL built from the typed base URL, username and password.
 */
public final class LoginPlaylistFetchCoroutine extends ContinuationImpl implements Function2<Object, Object, Object> {
	public final String baseUrl;
	public final String username;
	public final String password;
	public final LoginActivity activity;

	public LoginPlaylistFetchCoroutine(LoginActivity activity, String baseUrl, String username, String password, Continuation continuation) {
        super(continuation);
        this.activity = activity;
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		return ((LoginPlaylistFetchCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Continuation create(Object scope, Continuation continuation) {
		// Each start copies all four fields into a new instance, so the original is never
		// executed.
		return new LoginPlaylistFetchCoroutine(activity, baseUrl, username, password, continuation);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		return WebshareUtils.fetchUrlBody(WebshareUtils.buildStreamUrl(activity, baseUrl, username, password));
	}
}
