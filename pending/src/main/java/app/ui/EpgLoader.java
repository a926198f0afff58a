package app.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Shares one EPG job per URL key: callers asking with the same key while the job is reused get the
 * same job.
 */
public abstract class EpgLoader {
    public static L1.z_2 currentFlow;
    public static String cachedKey;
    public static final P1.a_2 scope;
    public static final Object lock;

    static {
        y1.i scopeContext = new L1.f0_2(null);
        R1.e defaultDispatcher = L1.D_2.a;
        y1.a_2 dispatcherContext = R1.d_2.i;
        Intrinsics.checkNotNullParameter(dispatcherContext, "context");
        if (dispatcherContext != y1.j_2.g) {
            scopeContext = (y1.i) dispatcherContext.j(scopeContext, y1.b_2.j);
        }
        scope = new P1.a_2(scopeContext.b(L1.r_2.h) == null ? scopeContext.c(new L1.T_2(null)) : scopeContext);
        lock = new Object();
    }

    public static List normalizeUrls(List list) {
        ArrayList arrayList = new ArrayList(v1.k_2.i0(list));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            arrayList.add(K1.i.o0(K1.i.n0((String) it.next()).toString(), '/'));
        }
        ArrayList arrayList2 = new ArrayList();
        for (Object obj : arrayList) {
            if (StringsKt.startsWith((String) obj, "http://", true) || StringsKt.startsWith((String) obj, "https://", true)) {
                arrayList2.add(obj);
            }
        }
        return v1.i.l0(arrayList2);
    }

    public static L1.y_2 loadEpg(Context context, List<String> playlistUrls, boolean forceRefresh) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context applicationContext = context.getApplicationContext();
        List<String> urls = normalizeUrls(playlistUrls);
        // With no usable URL, no job is started and currentFlow and cachedKey stay as they were.
        if (urls.isEmpty()) {
            // Already completed result carrying empty EPG data
            EpgData empty = EpgData.EMPTY;
            L1.j_2 completed = new L1.j_2(true);
            completed.z(null);
            Object state;
            do {
                state = completed.L(L1.Z_2.g.get(completed), empty);
            } while (state != L1.v_2.c && (state != L1.v_2.d && state == L1.v_2.e_2));
            return completed;
        }
        // The key is built from the normalized URL list joined with "\n".
        String key = v1.i.p0(normalizeUrls(urls), "\n", null, null, null, 62);
        L1.z_2 flow;
        // Checking and replacing the job under one lock keeps two callers from both starting a job
        // for the same key.
        synchronized (lock) {
            flow = currentFlow;
            // A new job starts when none exists, when flow.a() is false, or when the key differs.
            // Otherwise the existing job is returned and forceRefresh is ignored.
            if (flow == null || !flow.a() || !Intrinsics.areEqual(cachedKey, key)) {
                P1.a_2 loaderScope = scope;
                // The task gets the application context, not the calling one.
                EpgRefreshTask task = new EpgRefreshTask(applicationContext, urls, forceRefresh, null);
                y1.j_2 emptyContext = y1.j_2.g;
                L1.t_2 start = L1.t_2.DEFAULT;
                y1.i newContext = L1.v_2.c(loaderScope.f(), emptyContext, true);
                R1.e defaultDispatcher = L1.D_2.a;
                y1.i jobContext = newContext != defaultDispatcher && newContext.b(y1.e.g) == null ? newContext.c(defaultDispatcher) : newContext;
                L1.z_2 job = new L1.z_2(jobContext, true);
                job.N(start, job, task);
                currentFlow = job;
                cachedKey = key;
                ProgramCallback callback = new ProgramCallback(0, job);
                job.A(true, new L1.g_2(1, callback));
                return job;
            }
            urls.size();
        }
        return flow;
    }
}
