/*
 * Coroutine body that produces the EPG data for the given playlist URLs. It asks EpgRepository for
 * per-source cache states and loads from the cache when not forced and every source is fresh.
 * Otherwise it collects the channels' tvg ids and orders them so channels near the last watched
 * one come first. It then fetches programs in chunks of 100 from the first http(s) URL and saves
 * them to the database and the cache, falling back to cached data on failure. Results with
 * programs are also published to PlaylistStore.epgData.
 */
package app.ui;

import android.content.Context;

import app.webshare.WebshareUtils;


import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class EpgRefreshTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final List<String> playlistUrls;
    public final boolean forceRefresh;

    /**
     * Arity 2 in the super call matches Function2: the coroutine scope and the completion
     * continuation.
     */
    public EpgRefreshTask(Context context, List<String> playlistUrls, boolean forceRefresh, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.playlistUrls = playlistUrls;
        this.forceRefresh = forceRefresh;
    }

    /**
     * Builds a fresh copy bound to the given continuation; value is not used.
     */
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        List<String> playlistUrls = this.playlistUrls;
        boolean forceRefresh = this.forceRefresh;
        return new EpgRefreshTask(this.context, playlistUrls, forceRefresh, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object completion) {
        // Each invoke runs a new copy straight through invokeSuspend with Unit.
        return ((EpgRefreshTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
}

    @Override
    public final Object invokeSuspend(Object result) {
        EpgData epgData;
        // A failed resume result is rethrown here before any work starts.
        ResultKt.throwOnFailure(result);
        Context context = this.context;
        Intrinsics.checkNotNull(context);
        ArrayList states = EpgRepository.sourceStatuses(context, this.playlistUrls);
        int index = 0;
        for (Object state : states) {
            int nextIndex = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            boolean available = ((SourceCacheStatus) state).hasCache;
            index = nextIndex;
        }
        // The cache is used only when not forced and every source is still fresh
        boolean allFresh = false;
        // An empty states list leaves allFresh false, so a URL set with no sources always takes
        // the network path.
        if (!this.forceRefresh && !states.isEmpty()) {
            allFresh = true;
            Iterator it = states.iterator();
            while (it.hasNext()) {
                if (!((SourceCacheStatus) it.next()).fresh) {
                    allFresh = false;
                    break;
                }
            }
        }
        if (allFresh) {
            Context context1 = this.context;
            Intrinsics.checkNotNull(context1);
            epgData = EpgRepository.load(context1, this.playlistUrls);
        } else {
            Context context2 = this.context;
            Intrinsics.checkNotNull(context2);
            List<String> list = this.playlistUrls;
            // getWritableDatabase opens or creates the database before saveEpgPrograms writes to
            // it further down.
            EpgRepository.appContext = context2.getApplicationContext();
            PlaylistService database = PlaylistService.INSTANCE;
            database.getDatabaseHelper(context2).getWritableDatabase();
            // refreshInProgress is cleared here at the start and set back to true after each
            // fetched chunk.
            EpgRepository.refreshInProgress.set(false);
            List channels = PlaylistStore.playlist.channels;
            ArrayList tvgIds = new ArrayList();
            // Channels with a null or blank tvgId add nothing to the id list.
            for (Channel channel : (Iterable<Channel>) channels) {
                String tvgId = channel.tvgId;
                String trimmedId;
                if (tvgId == null || (trimmedId = StringsKt.trim(tvgId).toString()) == null || StringsKt.isBlank(trimmedId)) {
                    trimmedId = null;
                }
                if (trimmedId != null) {
                    tvgIds.add(trimmedId);
                }
            }
            // distinct keeps first-seen order. For example, tvg ids " a", "b", "a " trim to a, b,
            // a and become [a, b].
            List uniqueIds = CollectionsKt.distinct(tvgIds);
            List orderedIds;
            List allChannels;
            // Reordering happens only with two or more ids and a non-empty channel list; otherwise
            // the distinct list is used as is.
            if (uniqueIds.size() > 1 && !(allChannels = PlaylistStore.playlist.channels).isEmpty()) {
                // The saved last-channel index is clamped into the list, then a window of up to 41
                // channels (20 on each side) is taken. For example, centre 5 in 100 channels gives
                // 0..25, and centre 98 gives 78..99.
                int center = RangesKt.coerceIn(ChannelPrefs.lastChannel(context2), 0, CollectionsKt.getLastIndex(allChannels));
                int from = center - 20;
                if (from < 0) {
                    from = 0;
                }
                int to = center + 20;
                int lastIndex = CollectionsKt.getLastIndex(allChannels);
                if (to > lastIndex) {
                    to = lastIndex;
                }
                // Channels around the last watched one are fetched first
                AbstractCollection nearbyIds = new LinkedHashSet();
                if (from <= to) {
                    while (true) {
                        String tvgId = ((Channel) allChannels.get(from)).tvgId;
                        if (tvgId != null) {
                            String trimmedId = StringsKt.trim(tvgId).toString();
                            if (trimmedId != null) {
                                if (StringsKt.isBlank(trimmedId)) {
                                    trimmedId = null;
                                }
                                if (trimmedId != null) {
                                    nearbyIds.add(trimmedId);
                                }
                            }
                        }
                        if (from == to) {
                            break;
                        }
                        from++;
                    }
                }
                // Window ids go first in channel order, then the remaining unique ids in their
                // original order. The LinkedHashSet ensures no id is repeated.
                ArrayList prioritizedIds = new ArrayList(uniqueIds.size());
                orderedIds = prioritizedIds;
                prioritizedIds.addAll(nearbyIds);
                for (String id : (List<String>) uniqueIds) {
                    if (!nearbyIds.contains(id)) {
                        prioritizedIds.add(id);
                    }
                }
                nearbyIds.size();
                uniqueIds.size();
            } else {
                orderedIds = uniqueIds;
            }
            // The first http or https entry is the API base, trimmed and stripped of trailing
            // slashes. With no such entry an IllegalStateException is thrown, and the Deferred
            // fails.
            String apiUrl = null;
            for (String url : list) {
                if (StringsKt.startsWith(url, "http://", true) || StringsKt.startsWith(url, "https://", true)) {
                    apiUrl = url;
                    break;
                }
            }
            String trimmedUrl = apiUrl != null ? StringsKt.trim(apiUrl).toString() : null;
            String baseUrl = trimmedUrl != null ? StringsKt.trimEnd(trimmedUrl, '/') : null;
            if (baseUrl == null) {
                throw new IllegalStateException("Playlist nema epg-api URL");
            }
            PlaylistStore.playlist.channels.size();
            uniqueIds.size();
            // With no tvg id there is nothing to request, so the repository's cached data is
            // loaded instead.
            if (uniqueIds.isEmpty()) {
                epgData = EpgRepository.load(context2, list);
            } else {
                long now = System.currentTimeMillis();
                // The flag is written true before fetching and is set back to false only together
                // with last_success after a full success.
                context2.getSharedPreferences("epg_api_refresh", 0).edit().putBoolean("refresh_in_progress", true).apply();
                try {
                    ArrayList programs = new ArrayList();
                    LinkedHashMap channelIcons = new LinkedHashMap();
                    int chunkIndex = 0;
                    // Each request carries at most 100 ids. For example, 250 ids make three
                    // requests of 100, 100 and 50.
                    for (Object chunk : CollectionsKt.chunked(orderedIds, 100)) {
                        int nextChunkIndex = chunkIndex + 1;
                        if (chunkIndex < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        List chunkIds = (List) chunk;
                        chunkIds.size();
                        // now is read once, so every chunk asks for the same window: 2 hours
                        // (7,200,000 ms) before to 12 hours (43,200,000 ms) after.
                        long rangeStart = now - 7200000L;
                        long rangeEnd = now + 43200000L;
                        ScheduleResult scheduleResult = WebshareUtils.fetchEpg(baseUrl, chunkIds, rangeStart, rangeEnd);
                        EpgRepository.refreshInProgress.set(true);
                        programs.addAll((List) scheduleResult.programs);
                        channelIcons.putAll((Map) scheduleResult.channelIcons);
                        // Only the ids the server returned in foundIds are marked with this
                        // chunk's time range.
                        EpgRepository.INSTANCE.markFetched((Set) scheduleResult.foundIds, rangeStart, rangeEnd);
                        ((Set) scheduleResult.foundIds).size();
                        ((List) scheduleResult.programs).size();
                        ((Map) scheduleResult.channelIcons).size();
                        chunkIndex = nextChunkIndex;
                    }
                    database.saveEpgPrograms(context2, programs);
                    // The data is built from uniqueIds rather than the reordered list, together
                    // with the programs and icons gathered from all chunks.
                    epgData = EpgRepository.buildData(uniqueIds, programs, channelIcons);
                    EpgRepository.writeCache(context2, epgData);
                    context2.getSharedPreferences("epg_api_refresh", 0).edit().putLong("last_success", System.currentTimeMillis()).putBoolean("refresh_in_progress", false).apply();
                    uniqueIds.size();
                    programs.size();
                    channelIcons.size();
                } catch (Throwable error) {
                    error.getMessage();
                    epgData = EpgRepository.readCache(context2);
                    if (epgData == null) {
                        throw error;
                    }
                }
            }
        }
        // Empty results are still returned to the caller but are not published, so PlaylistStore
        // keeps its previous EPG data.
        if (epgData != EpgData.EMPTY && !((Map) epgData.programsByChannelId).isEmpty()) {
            PlaylistStore.epgData = epgData;
        }
        return epgData;
    }
}
