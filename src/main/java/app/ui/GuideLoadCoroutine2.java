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
public final class GuideLoadCoroutine2 extends ContinuationImpl implements Function2<Object, Object, Object> {
	public final Credentials request;
	public final GuideActivity guideActivity;

	public GuideLoadCoroutine2(GuideActivity activity, Credentials request, Continuation continuation) {
		super(continuation);
        guideActivity = activity;
		this.request = request;
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		// Each run builds a fresh instance through create and executes it at once with Unit.INSTANCE as
		// input.
		return ((GuideLoadCoroutine2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Continuation create(Object obj, Continuation continuation) {
		return new GuideLoadCoroutine2(guideActivity, this.request, continuation);
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		// The incoming result is checked first; the fetch only starts after this returns.
		ResultKt.throwOnFailure(obj);
		Credentials credentials = this.request;
		String g = credentials.getFirst();
		String str = credentials.getSecond();
		return WebshareUtils.fetchUrlBody(WebshareUtils.buildStreamUrl(guideActivity, g, str, credentials.getThird()));
	}
}
