/*
 * Wraps a playlist-cache write as a Kotlin suspend lambda: invoke builds a fresh instance through
 * create with the given continuation and runs its body once with Unit.
 */
package app.ui;

import eu.belvavo.app.GuideActivity;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Runs PlaylistService.savePlaylistCache for the fetched playlist text on behalf of the activity.
 */
public final class SavePlaylistCacheCoroutine extends ContinuationImpl implements Function2<Object, Object, Object> {
    public final GuideActivity activity;
    public final String playlistText;

    public SavePlaylistCacheCoroutine(GuideActivity guideActivity, String playlistText, Continuation continuation) {
        super(continuation);
        this.activity = guideActivity;
        this.playlistText = playlistText;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The scope is only cast; the body never uses it.
        SavePlaylistCacheCoroutine coroutine = (SavePlaylistCacheCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // The body has no suspension point, so this one call completes the save before invoke
        // returns Unit.
        coroutine.invokeSuspend(unit);
        return unit;
}

    // Creates a new instance bound to the given continuation.
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SavePlaylistCacheCoroutine(this.activity, this.playlistText, continuation);
    }

    // Coroutine body.
    @Override
    public final Object invokeSuspend(Object result) {
        // A failed incoming result is rethrown before the save runs.
        ResultKt.throwOnFailure(result);
        PlaylistService.savePlaylistCache(this.activity, this.playlistText);
        return Unit.INSTANCE;
    }
}
