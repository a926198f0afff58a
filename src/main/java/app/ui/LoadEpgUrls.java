package app.ui;

import eu.belvavo.app.PlayerActivity;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Suspend block returning the EPG addresses: the registry's addresses if any are loaded, otherwise
 * those of the cached playlist, or an empty list.
 */
public final class LoadEpgUrls extends SuspendLambda implements Function2<Object, Object, Object> {

    public final PlayerActivity activity;

    public LoadEpgUrls(PlayerActivity activity, Continuation completion) {
        super(2, completion);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        // Builds a fresh instance bound to the completion and runs it at once.
        return ((LoadEpgUrls)this.create((CoroutineScope)arg1, (Continuation)arg2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        return new LoadEpgUrls(this.activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        Object epgUrls;
        // The registry wins whenever it holds any address, even if the cached playlist differs. Only
        // an empty registry falls back to the cache.
        if (!PlaylistStore.playlist.epgUrls.isEmpty()) {
            epgUrls = PlaylistStore.playlist.epgUrls;
        }
        else {
            Playlist playlist = PlaylistService.loadCachedPlaylist(this.activity);
            List playlistEpgUrls = null;
            if (playlist != null) playlistEpgUrls = playlist.epgUrls;
            // No cache, or a cache with null addresses, yields an empty list. The result is never null.
            epgUrls = playlistEpgUrls == null ? EmptyList.INSTANCE : playlistEpgUrls;
        }
        return epgUrls;
    }
}
