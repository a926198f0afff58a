package app.ui;

import eu.belvavo.app.PlayerActivity;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that loads the player's media for the activity's session. invoke builds a fresh
 * instance for each call, so every run starts from its own state.
 */
public final class PlayerLibraryLoader extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public Object scope;
    public final PlayerActivity activity;

    public PlayerLibraryLoader(PlayerActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation continuation) {
        return ((PlayerLibraryLoader) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        PlayerLibraryLoader loader = new PlayerLibraryLoader(activity, continuation);
        loader.scope = scope;
        return loader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if resumed with a failure result, before any loading starts.
        ResultKt.throwOnFailure(result);
        CoroutineScope launchScope = (CoroutineScope) this.scope;
        PlayerActivity activity = this.activity;
        Object media;
        // Any Throwable from loading is caught and turned into a null result instead of
        // propagating.
        try {
            media = PlaylistService.sendSessionPing(activity, activity.sessionId);
        } catch (Throwable e) {
            media = ResultKt.createFailure(e);
        }
        // a failure yields null instead of the loaded value
        return media instanceof Result.Failure ? null : media;
    }
}
