package app.ui;

import java.util.List;
import java.util.concurrent.Callable;

import app.webshare.WebshareUtils;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;

/**
 * Fetches the programmes of one channel key from the EPG API at epgUrl, from from.element up to
 * toMs. It runs inside call, on whichever thread invokes it.
 */
public final class EpgFetchCallable implements Callable {
    public final String epgUrl;
    public final String channelKey;
    public final Ref.LongRef from;
    public final long toMs;

    public EpgFetchCallable(String epgUrl, String channelKey, Ref.LongRef from, long toMs) {
        this.epgUrl = epgUrl;
        this.channelKey = channelKey;
        this.from = from;
        this.toMs = toMs;
    }

    @Override
    public final Object call() {
        List channelKeys = CollectionsKt.listOf(this.channelKey);
        return WebshareUtils.fetchEpg(this.epgUrl, channelKeys, this.from.element, this.toMs);
    }
}
