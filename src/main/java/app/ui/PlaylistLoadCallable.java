package app.ui;

import java.util.List;
import java.util.concurrent.Callable;

import app.webshare.WebshareUtils;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;

/**
 * Parses the list at path, then loads the playlist from url with the maxCacheBytes limit. Both
 * steps run inside call, on whichever thread invokes it.
 */
public final class PlaylistLoadCallable implements Callable {
    public final String url;
    public final String path;
    public final Ref.LongRef config;
    public final long maxCacheBytes;

    public PlaylistLoadCallable(String url, String path, Ref.LongRef config, long maxCacheBytes) {
        this.url = url;
        this.path = path;
        this.config = config;
        this.maxCacheBytes = maxCacheBytes;
    }

    @Override
    public final Object call() {
        List list = CollectionsKt.listOf(this.path);
        return WebshareUtils.fetchEpg(this.url, list, this.config.element, this.maxCacheBytes);
    }
}
