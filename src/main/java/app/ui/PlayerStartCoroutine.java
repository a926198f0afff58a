/*
 * Coroutine body that loads the cached playlist for the player activity through
 * PlaylistService.loadCachedPlaylist and returns its result. invoke builds a fresh instance
 * through create and runs the body at once with Unit.
 */
package app.ui;

import eu.belvavo.app.PlayerActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class PlayerStartCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PlayerActivity activity;

    public PlayerStartCoroutine(PlayerActivity playerActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = playerActivity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object coroutineScope, Object continuation) {
        // A new instance per call keeps each run bound to its own continuation.
        return ((PlayerStartCoroutine) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new PlayerStartCoroutine(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume value is rethrown before any loading.
        ResultKt.throwOnFailure(result);
        return PlaylistService.loadCachedPlaylist(this.activity);
    }
}
