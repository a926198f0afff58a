/*
 * Coroutine body that calls BeltatorPlayerActivity.fetchXml with the activity and the screen's
 * path and returns that call's result as its value. invoke builds a fresh instance through create
 * and then runs the body at once with Unit as the resume value.
 */
package app.ui;

import eu.belvavo.app.BeltatorPlayerActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class FetchXmlCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BeltatorPlayerActivity activity;
    public final ScreenInfo screen;

    public FetchXmlCoroutine(BeltatorPlayerActivity activity, ScreenInfo screen, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.screen = screen;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object coroutineScope, Object continuation) {
        // A new instance per invocation keeps each run's continuation separate. The body runs
        // directly, without suspending first.
        return ((FetchXmlCoroutine) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        // The screen is carried into each new instance; its path is read only when the body runs.
        return new FetchXmlCoroutine(this.activity, this.screen, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // If resumed with a failure, rethrows it instead of fetching.
        ResultKt.throwOnFailure(result);
        String path = this.screen.path;
        return BeltatorPlayerActivity.fetchXml(this.activity, path);
    }
}
