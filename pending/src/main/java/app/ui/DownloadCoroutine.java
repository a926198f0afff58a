package app.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import app.webshare.WebshareUtils;

/**
 * Downloads an APK from url, reporting progress to the given bar and text view.
 */
public final class DownloadCoroutine extends A1.i implements F1.p_2 {
    public Object scope;
    public final h.k_2 activity;
    public final String url;
    public final ProgressBar progressBar;
    public final TextView statusView;
    public final G1.n_2 errorHolder;

    public DownloadCoroutine(h.k_2 host, String str, ProgressBar progressBar, TextView textView, G1.n_2 errorHolder, y1.d_2 continuation) {
        super(continuation);
        this.activity = host;
        this.url = str;
        this.progressBar = progressBar;
        this.statusView = textView;
        this.errorHolder = errorHolder;
    }

    @Override
    public final Object f(Object p1, Object p2) {
        return ((DownloadCoroutine) g((L1.s_2) p1, (y1.d_2) p2)).i(u1.g_2.c);
    }

    @Override
    public final y1.d_2 g(Object obj, y1.d_2 continuation) {
        // Copies every field into the new instance and keeps the scope, so the same views are
        // reused.
        TextView textView = (TextView)statusView;
        G1.n_2 holder = errorHolder;
        ProgressBar progressBar = (ProgressBar)this.progressBar;
        h.k_2 host = activity;
        String str = url;
        DownloadCoroutine obj2 = new DownloadCoroutine(host, str, progressBar, textView, holder, continuation);
        obj2.scope = obj;
        return obj2;
    }

    @Override
    public final Object i(Object result) {
        WebshareUtils.throwIfFailure(result);
        L1.s_2 coroutineScope = (L1.s_2) this.scope;
        h.k_2 host = this.activity;
        ProgressBar progressBar = this.progressBar;
        TextView textView = this.statusView;
        String stringExtra = this.url;
        Object obj_DownloadApk;
        try {
            // Throwables from downloadApk are caught and wrapped, so the body does not throw.
            obj_DownloadApk = NetworkUtils.downloadApk(host, stringExtra, new DownloadProgressListener(host, progressBar, textView));
        } catch (Throwable th) {
            obj_DownloadApk = WebshareUtils.failure(th);
        }
        Throwable error = u1.d_2.a(obj_DownloadApk);
        // When u1.d_2.a yields a Throwable, it is kept in errorHolder.h. A u1.c_2 result comes
        // back as null, so the holder is where callers read the cause.
        if(error != null) errorHolder.h = error;
        return obj_DownloadApk instanceof u1.c_2 ? null : obj_DownloadApk;
    }
}
