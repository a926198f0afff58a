/*
 * Supplies program guide data to the UI. It builds an in-memory EpgData from parsed programs and
 * playlist channels, maps a channel to the keys its programs are stored under, and answers
 * current-program, next-program and full-list queries. Those queries check the in-memory lists
 * first and PlaylistService's database second. Missing time windows are fetched from the first
 * http(s) EPG source in chunks, saved through PlaylistService, and recorded per key in
 * fetchedRanges so later calls skip them. A binary cache file keeps EpgData between runs: load
 * reads it, writeCache replaces it and sourceStatuses reports how fresh it is.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * All state lives in static fields; the synchronized instance methods are called on INSTANCE in
 * the shown code, so its monitor serializes index building and fetched-range bookkeeping.
 */
public final class EpgRepository {
    public static final EpgRepository INSTANCE = new EpgRepository();
    /**
     * Written by load and sourceStatuses and read by fetchPrograms, which does nothing while it is
     * still null.
     */
    public static volatile Context appContext;
    /**
     * The EpgData that cachedIndex was built from; resolveKeys compares by reference, so a new
     * EpgData object with equal content still rebuilds the index.
     */
    public static EpgData cachedData;
    public static NormalizedKeyLookup cachedIndex;
    /**
     * One fetched [start, stop] span in milliseconds per key; markFetched widens it by min and
     * max, so two separate fetched windows become one span that also covers the gap between them.
     */
    public static final LinkedHashMap<String, Pair> fetchedRanges = new LinkedHashMap<>();
    /**
     * fetchPrograms sets this to true after each fetched chunk; no shown code sets it back.
     */
    public static final AtomicBoolean refreshInProgress = new AtomicBoolean(false);

    /**
     * Programs are grouped by channel in first-seen order; within a channel, entries with equal
     * start, stop and title keep only the first, and the rest are sorted with
     * a comparator by start.
     */
    public static EpgData buildData(final List<String> channelIds, final ArrayList<Program> programs, final LinkedHashMap extras) {
        // Grouping keeps the order in which channel ids first appear in programs, and that becomes
        // the key order of programsByChannelId.
        final LinkedHashMap<String, List<Program>> grouped = new LinkedHashMap<>();
        for (final Program program : programs) {
            List<Program> group = grouped.get(program.channelId);
            if (group == null) {
                group = new ArrayList<>();
                grouped.put(program.channelId, group);
            }
            group.add(program);
        }
        final Map programsByChannel = new LinkedHashMap<>(MapsKt.mapCapacity(grouped.size()));
        for (final Map.Entry<String, List<Program>> entry : grouped.entrySet()) {
            // drop programs repeating the same start, stop and title
            final HashSet<Object> seen = new HashSet<>();
            final ArrayList<Program> unique = new ArrayList<>();
            for (final Program program : entry.getValue()) {
                // Triple equality compares only start, stop and title, so two programs that differ
                // only in description or extra data count as duplicates, and the later one is
                // dropped.
                if (seen.add(new Triple(program.start, program.stop, program.title))) {
                    unique.add(program);
                }
            }
            // sortedWith is stable, so programs with equal start keep their input order.
            programsByChannel.put(entry.getKey(), CollectionsKt.sortedWith(unique, (Comparator<Program>) (a, b) -> Long.compare(a.start, b.start)));
        }
        final Map<String, Set<String>> aliases = new LinkedHashMap<>();
        // Aliases come from the current playlist, not from the programs. Each channel with a
        // non-blank trimmed tvgId maps that id to itself, the channel name and the tvgName when
        // non-blank. A later channel with the same tvgId replaces the earlier entry.
        for (final Channel channel : (List<Channel>) PlaylistStore.playlist.channels) {
            String tvgId = null;
            if (channel.tvgId != null) {
                tvgId = StringsKt.trim(channel.tvgId).toString();
            }
            if (tvgId == null) {
                tvgId = "";
            }
            if (!StringsKt.isBlank(tvgId)) {
                final LinkedHashSet<String> names = new LinkedHashSet<>(MapsKt.mapCapacity(2));
                names.add(tvgId);
                names.add(channel.name);
                final String tvgName = channel.tvgName;
                if (tvgName != null && !StringsKt.isBlank(tvgName)) {
                    names.add(tvgName);
                }
                aliases.put(tvgId, names);
            }
        }
        // Ids from channelIds that no playlist channel claimed get themselves as their only alias,
        // so resolveKeys can still match them by normalized id.
        for (final String channelId : channelIds) {
            if (!aliases.containsKey(channelId)) {
                aliases.put(channelId, Collections.singleton(channelId));
            }
        }
        final int size = extras.size();
        Map extrasCopy;
        // The extras map is copied so later changes to `extras` do not reach the returned data;
        // zero entries use the empty map.
        if (size != 0) {
            // Example: one entry becomes an immutable singleton map, and three entries go into a
            // LinkedHashMap that keeps their order.
            if (size != 1) {
                extrasCopy = new LinkedHashMap<>(extras);
            } else {
                final Map.Entry entry = (Map.Entry) extras.entrySet().iterator().next();
                extrasCopy = Collections.singletonMap(entry.getKey(), entry.getValue());
            }
        } else {
            extrasCopy = MapsKt.emptyMap();
        }
        return new EpgData(aliases, programsByChannel, extrasCopy);
    }

    /**
     * Returns the stored schedule for the channel's keys. It first fetches any missing part of the
     * window from seven days back to three days ahead, blocking until that finishes, then queries
     * the database with no time bounds. A channel that resolves to no keys returns an empty list
     * without touching the network.
     */
    public final List<Program> getPrograms(final Channel channel, final EpgData data) {
        final Set<String> resolveKeys = this.resolveKeys(channel, data);
        if (resolveKeys.isEmpty()) {
            return CollectionsKt.emptyList();
        }
        final long now = System.currentTimeMillis();
        // Example: with now at day 10 in milliseconds, the requested window is day 3 to day 13;
        // missingRanges then trims away whatever fetchedRanges already covers.
        fetchPrograms(resolveKeys, now - EpgRepository.WEEK_IN_MS, now + EpgRepository.THREE_DAYS_IN_MS);
        return PlaylistService.INSTANCE.queryPrograms(resolveKeys, null, null, null);
    }

    /**
     * Finds the first program starting at or after a reference time: the stop of the given
     * program, or the current time when program is null. Keys are tried in resolveKeys order and
     * each in-memory list is sorted by start, so the first hit under the first key with any hit
     * wins, even if another key has an earlier start.
     */
    public static Program nextProgram(final Channel channel, final EpgData data, final Program program) {
        long from = System.currentTimeMillis();
        Set<String> resolveKeys = INSTANCE.resolveKeys(channel, data);
        if (resolveKeys.isEmpty()) {
            return null;
        }
        if (program != null) {
            from = program.stop;
        }
        for (String key : resolveKeys) {
            List<Program> list = (List<Program>) ((Map) data.programsByChannelId).get(key);
            if (list != null) {
                for (Program candidate : list) {
                    if (candidate.start >= from) {
                        return candidate;
                    }
                }
            }
        }
        // look up to 12 hours ahead in the database
        List<Program> upcoming = new ArrayList<>();
        for (Object item : PlaylistService.INSTANCE.queryPrograms(resolveKeys, from, from + 43200000L, null)) {
            Program candidate = (Program) item;
            // The start check discards any returned program that starts before from.
            if (candidate.start >= from) {
                upcoming.add(candidate);
            }
        }
        // Keeps the smallest start; a candidate replaces the current pick only if it starts
        // strictly earlier, so on ties the first one returned stays.
        Program next = null;
        for (Program candidate : upcoming) {
            if (next == null || next.start > candidate.start) {
                next = candidate;
            }
        }
        return next;
    }

    /**
     * Returns the program airing now, where start <= now < stop: a program ending exactly now is
     * not current, and one starting exactly now is. In-memory lists are searched first in key
     * order. Otherwise the result is the first item PlaylistService returns when given now as its
     * last argument, or null.
     */
    public static Program currentProgram(final Channel channel, final EpgData data) {
        final long now = System.currentTimeMillis();
        final Set<String> resolveKeys = INSTANCE.resolveKeys(channel, data);
        if (resolveKeys.isEmpty()) {
            return null;
        }
        for (String key : resolveKeys) {
            List<Program> list = (List<Program>) ((Map) data.programsByChannelId).get(key);
            if (list != null) {
                for (Program candidate : list) {
                    // the program running right now
                    if (now < candidate.stop && candidate.start <= now) {
                        return candidate;
                    }
                }
            }
        }
        return (Program) CollectionsKt.firstOrNull(PlaylistService.INSTANCE.queryPrograms(resolveKeys, null, null, now));
    }

    /**
     * Resolves a description in up to three steps and returns the first non-blank one: the
     * program's own desc, then the programs table of PlaylistService's database, then a separate
     * descriptions database. A row matches on channel id, start, stop and title, limited to one
     * row. A null column reads as empty and a missing row falls back to program.desc, so the
     * result can still be blank.
     */
    public static String getDescription(Context context, Program program) {
        if (!StringsKt.isBlank(program.desc)) {
            return program.desc;
        }
        String description;
        PlaylistService service = PlaylistService.INSTANCE;
        Context serviceContext = PlaylistService.appContext;
        // Without PlaylistService.appContext the main-database step is skipped and the program's
        // desc is carried forward.
        if (serviceContext == null) {
            description = program.desc;
        } else {
            SQLiteDatabase readableDatabase = service.getDatabaseHelper(serviceContext).getReadableDatabase();
            String table = "programs";
            String[] projection = new String[]{"description"};
            String selection = "channel_id=? AND start_ms=? AND stop_ms=? AND title=?";
            String[] selectionArgs = new String[]{program.channelId, String.valueOf(program.start), String.valueOf(program.stop), program.title};
            String none = null;
            Cursor cursor = readableDatabase.query(table, projection, selection, selectionArgs, none, none, none, "1");

            try {
                if (cursor.moveToFirst()) {
                    String value = cursor.getString(0);
                    if (value == null) {
                        value = "";
                    }

                    description = value;
                } else {
                    description = program.desc;
                }
            } catch (Throwable t) {
                try {
                    throw t;
                } finally {
                    CloseableKt.closeFinally(cursor, t);
                }
            }
            CloseableKt.closeFinally(cursor, null);
        }
        if (!StringsKt.isBlank(description)) {
            return description;
        }
        PlaylistService lock = PlaylistService.INSTANCE;
        EpgDatabaseHelper descriptionsHelper = PlaylistService.cachedHelper;
        // The descriptions helper is created once, with double-checked locking on
        // `PlaylistService.INSTANCE`; `context` is only used on that first creation.
        if (descriptionsHelper == null) {
            synchronized (lock) {
                descriptionsHelper = PlaylistService.cachedHelper;
                if (descriptionsHelper == null) {
                    Context applicationContext = context.getApplicationContext();
                    descriptionsHelper = new EpgDatabaseHelper(applicationContext, "epg_descriptions.db", null, 1, 0);
                    PlaylistService.cachedHelper = descriptionsHelper;
                }
            }
        }
        SQLiteDatabase readableDatabase2 = descriptionsHelper.getReadableDatabase();
        String table = "descriptions";
        String[] projection = new String[]{"description"};
        String selection = "channel_id=? AND start_ms=? AND stop_ms=? AND title=?";
        String[] selectionArgs = new String[]{program.channelId, String.valueOf(program.start), String.valueOf(program.stop), program.title};
        String result;
        String none = null;
        // Same query shape against the descriptions table; its result is returned even when blank.
        Cursor cursor2 = readableDatabase2.query(table, projection, selection, selectionArgs, none, none, none, "1");
        try {
            if (cursor2.moveToFirst()) {
                String value = cursor2.getString(0);
                if (value == null) {
                    value = "";
                }
                result = value;
            } else {
                result = program.desc;
            }
        } catch (Throwable t) {
            try {
                throw t;
            } finally {
                CloseableKt.closeFinally(cursor2, t);
            }
        }

        CloseableKt.closeFinally(cursor2, null);
        return result;
    }


    /**
     * Maps a channel to the data keys its programs are stored under. A non-blank trimmed tvgId is
     * returned alone, without checking it against data. Otherwise, unless data is the shared EMPTY
     * instance, the channel's names are normalized and looked up in an index from normalized name
     * to keys. The index is built once per EpgData and reused while the same object is passed.
     */
    public final Set<String> resolveKeys(final Channel channel, final EpgData data) {
        String ownTvgId = null;
        if (channel.tvgId != null) {
            ownTvgId = StringsKt.trim(channel.tvgId).toString();
        }
        if (ownTvgId == null) {
            ownTvgId = "";
        }
        if (!StringsKt.isBlank(ownTvgId)) {
            return Collections.singleton(ownTvgId);
        }
        if (data == EpgData.EMPTY) {
            return SetsKt.emptySet();
        }
        NormalizedKeyLookup index;
        // Synchronized so two threads cannot both rebuild and publish the index; cachedData and
        // cachedIndex are written together only here.
        synchronized (this) {
            if (EpgRepository.cachedData == data && EpgRepository.cachedIndex != null) {
                index = EpgRepository.cachedIndex;
            } else {
                // map normalized names to the keys they refer to
                final LinkedHashMap<String, Set<String>> keysByName = new LinkedHashMap<>();
                // Each key is indexed under its own normalized form and under each of its aliases.
                // Example: key "ct1.cz" with alias "ČT 1" yields "ct1cz" → {ct1.cz} and "čt1" →
                // {ct1.cz}.
                for (final Map.Entry entry : (Set<Map.Entry>) ((Map) data.aliasesByChannelId).entrySet()) {
                    final String key = (String) entry.getKey();
                    final Set<String> set = (Set<String>) entry.getValue();
                    addIndexEntry(keysByName, key, key);
                    for (final String alias : set) {
                        addIndexEntry(keysByName, alias, key);
                    }
                }
                // Keys of programsByChannelId are indexed too, so a channel that appears only in
                // programs can still be found.
                for (final String key : (Set<String>) ((Map) data.programsByChannelId).keySet()) {
                    addIndexEntry(keysByName, key, key);
                }
                // Each key set is copied with toSet, so the index does not share sets with the
                // builder map.
                final LinkedHashMap keySetsByName = new LinkedHashMap<>(MapsKt.mapCapacity(keysByName.size()));
                for (final Map.Entry<String, Set<String>> entry : keysByName.entrySet()) {
                    keySetsByName.put(entry.getKey(), CollectionsKt.toSet(entry.getValue()));
                }
                index = new NormalizedKeyLookup(keySetsByName);
                EpgRepository.cachedData = data;
                EpgRepository.cachedIndex = index;
            }
        }
        // The channel's tvgName and name are normalized, duplicates are collapsed, and every key
        // matched by any of them is collected in insertion order. Matching is exact on the
        // normalized string: "ČT 1 HD" gives "čt1hd", which does not match "čt1".
        final Set<String> keys = new LinkedHashSet<>();
        final Set<String> names = new LinkedHashSet<>();
        final String tvgId = channel.tvgId;
        if (tvgId != null && !StringsKt.isBlank(tvgId)) {
            names.add(tvgId);
        }
        final String tvgName = channel.tvgName;
        if (tvgName != null && !StringsKt.isBlank(tvgName)) {
            names.add(tvgName);
        }
        names.add(channel.name);
        final List<String> normalized = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(names, 10));
        for (final String name : names) {
            normalized.add(normalizeKey(name));
        }
        for (final String key : (Set<String>) CollectionsKt.toSet(normalized)) {
            final Set<String> matches = (Set<String>) index.idsByNormKey.get(key);
            if (matches != null) {
                keys.addAll(matches);
            }
        }
        return keys;
    }

    public static void fetchPrograms(final Set<String> set, final long start, final long end) {
        final Context appContext = EpgRepository.appContext;
        if (appContext == null) {
            return;
        }
        String url = null;
        for (final String source : (Iterable<String>) PlaylistStore.playlist.epgUrls) {
            if (StringsKt.startsWith(source, "http://", true) || StringsKt.startsWith(source, "https://", true)) {
                url = source;
                break;
            }
        }
        if (url == null) {
            return;
        }
        try {
            for (final String key : set) {
                for (final Pair range : (List<Pair>) EpgRepository.INSTANCE.missingRanges(start, end, key)) {
                    final Ref.LongRef from = new Ref.LongRef();
                    // The callable is given the LongRef itself; get() waits for it to finish
                    // before from.element advances, so the value does not change while it runs.
                    from.element = ((Number) range.getFirst()).longValue();
                    // fetch the range in chunks of at most three days
                    while (from.element < ((Number) range.getSecond()).longValue()) {
                        // Example: a seven-day range gives chunks [0, 3d], [3d, 6d] and [6d, 7d].
                        final long min = Math.min(((Number) range.getSecond()).longValue(), from.element + 259200000L);
                        final ExecutorService executor = Executors.newSingleThreadExecutor();
                        try {
                            final ScheduleResult result = (ScheduleResult) executor.submit(new EpgFetchCallable(url, key, from, min)).get();
                            EpgRepository.refreshInProgress.set(true);
                            PlaylistService.INSTANCE.saveEpgPrograms(appContext, (List) result.programs);
                            // Marks result.foundIds rather than key, so if the key is not among
                            // the found ids, its range stays missing and is requested again on a
                            // later call.
                            EpgRepository.INSTANCE.markFetched((Set<String>) result.foundIds, from.element, min);
                        } finally {
                            executor.shutdown();
                        }
                        from.element = min;
                    }
                }
            }
        } catch (Throwable t) {
            // failures are ignored
            t.getMessage();
        }
    }

    /**
     * Returns the parts of [start, end] not covered by the key's single fetched span, as at most
     * two pairs: the piece before the span and the piece after it. With no span the whole request
     * comes back, and empty or inverted pieces are dropped. With span [100, 200]: [50, 250] gives
     * [50, 100] and [200, 250], [120, 180] gives nothing, and [250, 300] gives [250, 300].
     */
    public final List missingRanges(final long start, final long end, final String key) {
        synchronized (this) {
            final Pair range = EpgRepository.fetchedRanges.get(key);
            if (range == null) {
                return CollectionsKt.listOf(new Pair(start, end));
            }
            final List<Pair> ranges = new ArrayList<>(2);
            if (start < ((Number) range.getFirst()).longValue()) {
                ranges.add(new Pair(start, Math.min(end, ((Number) range.getFirst()).longValue())));
            }
            if (end > ((Number) range.getSecond()).longValue()) {
                ranges.add(new Pair(Math.max(start, ((Number) range.getSecond()).longValue()), end));
            }
            final ArrayList<Pair> list = new ArrayList<>();
            for (final Pair next : ranges) {
                if (((Number) next.getSecond()).longValue() > ((Number) next.getFirst()).longValue()) {
                    list.add(next);
                }
            }
            return list;
        }
    }

    /**
     * Widens each id's span to include [start, end]. Example: span [100, 200] merged with [150,
     * 300] becomes [100, 300], and merged with [400, 500] becomes [100, 500].
     */
    public final synchronized void markFetched(final Set<String> set, final long start, final long end) {
        for (final String key : set) {
            final LinkedHashMap<String, Pair> fetchedRanges = EpgRepository.fetchedRanges;
            final Pair range = fetchedRanges.get(key);
            Pair merged;
            if (range == null) {
                merged = new Pair(start, end);
            }
            else {
                merged = new Pair(Math.min(((Number) range.getFirst()).longValue(), start), Math.max(((Number) range.getSecond()).longValue(), end));
            }
            fetchedRanges.put(key, merged);
        }
    }

    /**
     * Files key under the normalized name. Names that normalize to blank are skipped, and a
     * repeated key is absorbed by the LinkedHashSet.
     */
    public static final void addIndexEntry(final LinkedHashMap<String, Set<String>> map, final String name, final String key) {
        final String normalizeKey = normalizeKey(name);
        if (!StringsKt.isBlank(normalizeKey)) {
            Set<String> set;
            if ((set = map.get(normalizeKey)) == null) {
                set = new LinkedHashSet<>();
                map.put(normalizeKey, set);
            }
            set.add(key);
        }
    }


    /**
     * Lowercases with Locale.ROOT and removes every run of characters other than a–z, 0–9 and the
     * listed accented lowercase letters. Example: "ČT 1 HD" becomes "čt1hd", and a string of only
     * spaces becomes empty, which addIndexEntry then skips.
     */
    public static String normalizeKey(final String s) {
        final String lowerCase = s.toLowerCase(Locale.ROOT);

        final Pattern compile = Pattern.compile("[^a-z0-9áäčďéěíĺľňóôöŕřšťúůüýž]+");

        final String replaceAll = compile.matcher((CharSequence) lowerCase).replaceAll("");

        return replaceAll;
    }


    /**
     * Stores the application context for later fetches and opens PlaylistService's writable
     * database. It then returns the cached EpgData, or EpgData.EMPTY when the cache file is
     * missing or unreadable.
     */
    public static EpgData load(final Context context, final List<String> list) {
        EpgRepository.appContext = context.getApplicationContext();
        PlaylistService.INSTANCE.getDatabaseHelper(context).getWritableDatabase();
        final EpgData cache = readCache(context);

        return (cache != null) ? cache : EpgData.EMPTY;
    }

    /*
     * Cache file format:
     *
     * int version (1 or 2)
     * int alias entry count, then per entry: key, int alias count, aliases
     * int channel count, then per channel: channel id, int program count, then per program:
     *     long start_ms, long stop_ms, title, description, boolean has_extra, extra (only if has_extra)
     * only if version >= 2: int extras count, then per entry: key, value
     */

    public static EpgData readCache(final Context context) {
        // Any failure opening the file, including the file not existing yet, returns null.
        DataInputStream open;
        try {
            final FileInputStream openFileInput = context.openFileInput("epg_api_91_43.bin");

            final BufferedInputStream bufferedInputStream = new BufferedInputStream(openFileInput, 8192);
            open = new DataInputStream(bufferedInputStream);
        } catch (Throwable t) {
            return null;
        }

        EpgData epgData = null;
        try {
            final DataInputStream dataInputStream = open;
            // A version other than 1 or 2 leaves epgData null, so the stream is closed and null
            // returned. Version 1 files have no extras section and load with an empty extras map.
            final int version = dataInputStream.readInt();

            if (version == 1 || version == 2) {
                final LinkedHashMap<String, Set<String>> aliases = new LinkedHashMap<>();
                for (int aliasCount = dataInputStream.readInt(), i = 0; i < aliasCount; ++i) {
                    final String key = dataInputStream.readUTF();
                    final LinkedHashSet<String> set = new LinkedHashSet<>();
                    for (int count = dataInputStream.readInt(), j = 0; j < count; ++j) {
                        set.add(dataInputStream.readUTF());
                    }
                    aliases.put(key, set);
                }
                final LinkedHashMap<String, List<Program>> programs = new LinkedHashMap<>();
                for (int channelCount = dataInputStream.readInt(), i = 0; i < channelCount; ++i) {
                    final String channelId = dataInputStream.readUTF();
                    final ArrayList<Program> list = new ArrayList<>();
                    for (int programCount = dataInputStream.readInt(), j = 0; j < programCount; ++j) {
                        final long startMs = dataInputStream.readLong();
                        final long stopMs = dataInputStream.readLong();
                        final String title = dataInputStream.readUTF();
                        final String description = dataInputStream.readUTF();
                        final boolean hasExtra = dataInputStream.readBoolean();
                        String extra = null;
                        // The flag decides whether an extra string follows; reading it
                        // unconditionally would shift every later field.
                        if (hasExtra) {
                            extra = dataInputStream.readUTF();
                        }
                        list.add(new Program(channelId, startMs, stopMs, title, description, extra));
                    }
                    programs.put(channelId, list);
                }
                final LinkedHashMap<String, String> extras = new LinkedHashMap<>();
                if (version >= 2) {
                    for (int extraCount = dataInputStream.readInt(), i = 0; i < extraCount; ++i) {
                        extras.put(dataInputStream.readUTF(), dataInputStream.readUTF());
                    }
                }
                epgData = new EpgData(aliases, programs, extras);
            }
        } catch (Throwable t) {
            try {
                CloseableKt.closeFinally(open, t);
            } catch (Throwable ignored) {
                // the read already failed
            }
            return null;
        }
        try {
            CloseableKt.closeFinally(open, null);
        } catch (Throwable t) {
            return null;
        }
        return epgData;
    }


    /**
     * Always writes version 2 and replaces the whole file; errors are dropped instead
     * of being thrown.
     */
    public static void writeCache(final Context context, final EpgData epgData) {
        try {
            // Mode 0 is Context.MODE_PRIVATE, which truncates an existing file before writing.
            final FileOutputStream openFileOutput = context.openFileOutput("epg_api_91_43.bin", 0);
            final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(openFileOutput, 8192);
            final DataOutputStream outputStream = new DataOutputStream(bufferedOutputStream);
            try {
                final DataOutputStream dataOutputStream = outputStream;

                // Values must be written in exactly the order readCache reads them, since nothing
                // in the file marks field boundaries apart from the counts.
                dataOutputStream.writeInt(2);
                final Map aliases = (Map) epgData.aliasesByChannelId;
                dataOutputStream.writeInt(aliases.size());
                for (final Map.Entry entry : (Set<Map.Entry>) aliases.entrySet()) {
                    final String channelId = (String)entry.getKey();
                    final Set aliasSet = (Set)entry.getValue();
                    dataOutputStream.writeUTF(channelId);
                    dataOutputStream.writeInt(aliasSet.size());
                    final Iterator iterator2 = aliasSet.iterator();
                    while (iterator2.hasNext()) {
                        dataOutputStream.writeUTF((String)iterator2.next());
                    }
                }
                final Map programs = (Map) epgData.programsByChannelId;
                dataOutputStream.writeInt(programs.size());
                final Iterator iterator3 = programs.entrySet().iterator();
                while (iterator3.hasNext()) {
                    final Map.Entry entry2 = (Map.Entry)iterator3.next();
                    final String channelId = (String)entry2.getKey();
                    final List programList = (List)entry2.getValue();
                    dataOutputStream.writeUTF(channelId);
                    dataOutputStream.writeInt(programList.size());
                    final Iterator iterator4 = programList.iterator();
                    while (iterator4.hasNext()) {
                        final Program program = (Program) iterator4.next();

                        dataOutputStream.writeLong(program.start);
                        dataOutputStream.writeLong(program.stop);
                        // take(…, 16000) keeps writeUTF under its 65535-byte limit, because each
                        // char encodes to at most three bytes. Channel ids and aliases are written
                        // without truncation.
                        dataOutputStream.writeUTF(StringsKt.take(program.title, 16000));
                        dataOutputStream.writeUTF(StringsKt.take(program.desc, 16000));
                        final String iconUrl = program.iconUrl;
                        // A blank iconUrl is written as absent, so it reads back as null.
                        final boolean hasIcon = iconUrl != null && !StringsKt.isBlank(iconUrl);
                        dataOutputStream.writeBoolean(hasIcon);
                        if (hasIcon) {
                            dataOutputStream.writeUTF(StringsKt.take(iconUrl, 16000));
                        }
                    }
                }


                // This section is what readCache loads as the version-2 extras map, read back as
                // key and value string pairs.
                final Map channelIcons = (Map) epgData.channelIconsByChannelId;
                dataOutputStream.writeInt(channelIcons.size());
                final Iterator iterator6 = channelIcons.entrySet().iterator();
                while (iterator6.hasNext()) {
                    final Map.Entry entry3 = (Map.Entry) iterator6.next();
                    final String channelId = (String) entry3.getKey();
                    final String iconUrl = (String) entry3.getValue();
                    dataOutputStream.writeUTF(channelId);
                    dataOutputStream.writeUTF(StringsKt.take(iconUrl, 16000));
                }
            } finally {
                // Closing flushes the 8192-byte buffer; without it the tail of the file would not
                // reach storage.
                CloseableKt.closeFinally(outputStream, null);
            }
        }
        catch (Throwable t) {
            // The failure is wrapped and discarded, so callers get no sign that the write failed.
            ResultKt.createFailure(t);
        }
    }

    /**
     * Builds one status per distinct http(s) source. Each source is trimmed, loses any trailing
     * slashes and is dropped if it is not HTTP, and duplicates are removed after that, so
     * "host/epg/" and "host/epg" count once. All statuses share the same cache and refresh values,
     * which come from one cache file and one preference set.
     */
    public static ArrayList sourceStatuses(final Context context, List<String> sources) {
        EpgRepository.appContext = context.getApplicationContext();
        final long now = System.currentTimeMillis();
        // Zero means no recorded success, which makes every status not fresh.
        final long lastSuccess = context.getSharedPreferences("epg_api_refresh", 0).getLong("last_success", 0L);
        final boolean inProgress = context.getSharedPreferences("epg_api_refresh", 0).getBoolean("refresh_in_progress", false);
        final boolean hasCache = context.getFileStreamPath("epg_api_91_43.bin").isFile();
        final ArrayList<String> trimmed = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sources, 10));
        for (final String source : sources) {
            trimmed.add(StringsKt.trimEnd(StringsKt.trim(source).toString(), '/'));
        }
        final ArrayList<String> httpSources = new ArrayList<>();
        for (final String source : trimmed) {
            if (StringsKt.startsWith(source, "http://", true) || StringsKt.startsWith(source, "https://", true)) {
                httpSources.add(source);
            }
        }
        final Iterable distinct = CollectionsKt.distinct(httpSources);
        final ArrayList statuses = new ArrayList<SourceCacheStatus>(CollectionsKt.collectionSizeOrDefault(distinct, 10));
        for (final String source : (Iterable<String>) distinct) {
            // cache counts as fresh for 8 hours after the last successful refresh
            statuses.add(new SourceCacheStatus(source, hasCache, lastSuccess, hasCache && lastSuccess > 0L && now - lastSuccess < 28800000L && !inProgress, inProgress));
        }
        return statuses;
    }

    /**
     * Window bounds that getPrograms uses around the current time.
     */
    private static final long WEEK_IN_MS = 604800000L;
    private static final long THREE_DAYS_IN_MS = 259200000L;

}
