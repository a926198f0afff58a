/*
 * Starts one background EPG load for a set of playlist URLs and shares it among callers. loadEpg
 * normalizes the URLs and joins them into a key. Under a lock it either reuses the running
 * Deferred for the same key, or launches an EpgRefreshTask on an IO supervisor scope and records
 * it in the static currentJob and cachedKey. A ProgramCallback is attached to each newly launched
 * job and runs when that job completes.
 */
package app.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public abstract class EpgLoader {
    public static Deferred currentJob;
    public static String cachedKey;
    public static final CoroutineScope scope;
    public static final Object lock;

    static {
        // SupervisorJob keeps one failed load from cancelling the shared scope, so later loads can
        // still launch on it.
        scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
        lock = new Object();
    }

    public static List normalizeUrls(List urls) {
        ArrayList trimmed = new ArrayList(CollectionsKt.collectionSizeOrDefault(urls, 10));
        Iterator it = urls.iterator();
        while (it.hasNext()) {
            trimmed.add(StringsKt.trimEnd(StringsKt.trim((String) it.next()).toString(), '/'));
        }
        ArrayList httpUrls = new ArrayList();
        for (Object url : trimmed) {
            if (StringsKt.startsWith((String) url, "http://", true) || StringsKt.startsWith((String) url, "https://", true)) {
                httpUrls.add(url);
            }
        }
        return CollectionsKt.distinct(httpUrls);
    }

    public static Deferred loadEpg(Context context, List<String> playlistUrls, boolean forceRefresh) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context applicationContext = context.getApplicationContext();
        List<String> urls = normalizeUrls(playlistUrls);
        // With no usable URL, no job is started and currentJob and cachedKey stay as they were.
        if (urls.isEmpty()) {
            // Already completed result carrying empty EPG data
            EpgData empty = EpgData.EMPTY;
            return CompletableDeferredKt.CompletableDeferred(empty);
        }
        // The key is the URLs joined by newlines. The same URLs in a different order therefore
        // make a different key and start a new job.
        String key = String.join("\n", normalizeUrls(urls));
        Deferred running;
        synchronized (lock) {
            running = currentJob;
            // A new job starts when none exists, when it is no longer active, or when the key differs.
            // Otherwise the existing job is returned and forceRefresh is ignored.
            if (running == null || !running.isActive() || !Intrinsics.areEqual(cachedKey, key)) {
                CoroutineScope loaderScope = scope;
                EpgRefreshTask task = new EpgRefreshTask(applicationContext, urls, forceRefresh, null);
                Deferred job = BuildersKt.async(loaderScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
                currentJob = job;
                cachedKey = key;
                ProgramCallback callback = new ProgramCallback(0, job);
                job.invokeOnCompletion((Function1) callback);
                return job;
            }
        }
        return running;
    }
}
