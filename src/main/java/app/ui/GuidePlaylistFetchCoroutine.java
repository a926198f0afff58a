package app.ui;

import app.webshare.WebshareUtils;
import eu.belvavo.app.GuideActivity;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import account.Credentials;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;

/**
 * Background step that fetches the body of the stream URL built from the session's base URL, user name and password
 * values.
 */
public final class GuidePlaylistFetchCoroutine extends ContinuationImpl implements Function2<Object, Object, Object> {
	public final Credentials credentials;
	public final GuideActivity activity;

	public GuidePlaylistFetchCoroutine(GuideActivity activity, Credentials credentials, Continuation continuation) {
		super(continuation);
        this.activity = activity;
		this.credentials = credentials;
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		// Each run builds a fresh instance through create and executes it at once with Unit.INSTANCE as
		// input.
		return ((GuidePlaylistFetchCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
}

	@Override
	public final Continuation create(Object value, Continuation continuation) {
		return new GuidePlaylistFetchCoroutine(activity, this.credentials, continuation);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		// The incoming result is checked first; the fetch only starts after this returns.
		ResultKt.throwOnFailure(result);
		Credentials credentials = this.credentials;
		String baseUrl = credentials.baseUrl;
		String user = credentials.username;
		return WebshareUtils.fetchUrlBody(WebshareUtils.buildStreamUrl(activity, baseUrl, user, credentials.password));
	}
}
