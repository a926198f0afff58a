/*
 * Reads the cached playlist for a guide screen as the body of a coroutine, so the read can be
 * launched from a coroutine scope instead of being called directly.
 */
package app.ui;

import eu.belvavo.app.GuideActivity;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;

/**
 * Coroutine body for guide loading. invoke binds a fresh instance to the continuation and runs it;
 * the cached playlist (PlaylistService.loadCachedPlaylist) is the result.
 */
public final class GuideLoadCoroutine extends ContinuationImpl implements Function2<Object, Object, Object> {

    public final GuideActivity activity;

    public GuideLoadCoroutine(GuideActivity guideActivity, Continuation continuation) {
        super(continuation);
        this.activity = guideActivity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The instance this is called on serves only as a template; the scope argument is dropped
        // after the cast.
        return ((GuideLoadCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
}

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new GuideLoadCoroutine(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed Result passed in is rethrown before the cache is read.
        ResultKt.throwOnFailure(result);
        return PlaylistService.loadCachedPlaylist(this.activity);
    }
}
