package app.ui;

import java.util.List;
import java.util.concurrent.Callable;

import app.webshare.WebshareUtils;
import app.beltator.BeltatorUtils;

/**
 * Parses the list at path, then loads the playlist from url with the maxCacheBytes limit. Both
 * steps run inside call, on whichever thread invokes it.
 */
public final class PlaylistLoadCallable implements Callable {
    public final String url;
    public final String path;
    public final G1.m_2 config;
    public final long maxCacheBytes;

    public PlaylistLoadCallable(String url, String path, G1.m_2 config, long maxCacheBytes) {
        this.url = url;
        this.path = path;
        this.config = config;
        this.maxCacheBytes = maxCacheBytes;
    }

    @Override
    public final Object call() {
        List list = BeltatorUtils.parseList(this.path);
        return WebshareUtils.loadPlaylist(this.url, list, this.config.g, this.maxCacheBytes);
    }
}
