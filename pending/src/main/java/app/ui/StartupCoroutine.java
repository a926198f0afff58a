package app.ui;

import app.webshare.WebshareUtils;

/**
 * Fetches the latest APK URL in the background.
 */
public final class StartupCoroutine extends A1.i implements F1.p_2 {
    public Object scope;

    public StartupCoroutine(y1.d_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object f(Object p1, Object p2) {
        return ((StartupCoroutine) g((L1.s_2) p1, (y1.d_2) p2)).i(u1.g_2.c);
    }

    @Override
    public final y1.d_2 g(Object obj, y1.d_2 continuation) {
        StartupCoroutine obj2 = new StartupCoroutine(continuation);
        obj2.scope = obj;
        return obj2;
    }
    @Override
    public final Object i(Object result) {
        WebshareUtils.throwIfFailure(result);
        L1.s_2 coroutineScope = (L1.s_2) this.scope;
        Object obj_FetchLatestApkUrl;
        try {
            // Throwables are caught and wrapped, so the body does not throw.
            obj_FetchLatestApkUrl = NetworkUtils.fetchLatestApkUrl();
        } catch (Throwable th) {
            obj_FetchLatestApkUrl = WebshareUtils.failure(th);
        }
        u1.d_2.a(obj_FetchLatestApkUrl);
        // A u1.c_2 result comes back as null, so callers get either the value or null.
        return obj_FetchLatestApkUrl instanceof u1.c_2 ? null : obj_FetchLatestApkUrl;
    }
}
