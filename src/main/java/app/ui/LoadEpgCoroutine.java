/*
 * Coroutine body that loads guide data through EpgRepository.load for the guide activity, and
 * returns that call's value as the coroutine's result. invoke makes a fresh instance through
 * create and runs it at once, and a failed resume result is rethrown before loading.
 */
package app.ui;

import eu.belvavo.app.GuideActivity;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class LoadEpgCoroutine extends ContinuationImpl implements Function2<Object, Object, Object> {
	public final GuideActivity activity;

	public LoadEpgCoroutine(GuideActivity activity, Continuation continuation) {
		super(continuation);
        this.activity = activity;
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		return ((LoadEpgCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
}

	@Override
	public final Continuation create(Object value, Continuation continuation) {
		return new LoadEpgCoroutine(activity, continuation);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		GuideActivity activity = this.activity;
		// channelData is read when the body runs, not at construction, so the URLs are whatever
		// the activity holds at that moment.
		return EpgRepository.load(activity, activity.channelData.epgUrls);
	}
}
