/*
 * Coroutine body that fetches the document for request.path through KinoActivity.fetchDocument and
 * returns it as the coroutine's result. It has no catch, so an exception from the fetch propagates
 * to whoever awaits the coroutine. create passes on the activity and request but keeps no scope.
 */
package app.ui;

import eu.belvavo.app.KinoActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class KinoLoadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final KinoActivity activity;
    /**
     * Only its path field is read.
     */
    public final KinoScreen request;
    public KinoLoadCoroutine(KinoActivity kinoActivity, KinoScreen request, Continuation continuation) {
        super(2, continuation);
        this.activity = kinoActivity;
        this.request = request;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((KinoLoadCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new KinoLoadCoroutine(this.activity, this.request, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failed result, before any fetch starts.
        ResultKt.throwOnFailure(result);
        String path = request.path;
        return KinoActivity.fetchDocument(activity, path);
    }
}
