package app.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.Ref;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Downloads an APK from url, reporting progress to the given bar and text view.
 */
public final class DownloadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final AppCompatActivity activity;
    public final String url;
    public final ProgressBar progressBar;
    public final TextView statusView;
    public final Ref.ObjectRef errorHolder;

    public DownloadCoroutine(AppCompatActivity host, String str, ProgressBar progressBar, TextView textView, Ref.ObjectRef errorHolder, Continuation continuation) {
        super(2, continuation);
        this.activity = host;
        this.url = str;
        this.progressBar = progressBar;
        this.statusView = textView;
        this.errorHolder = errorHolder;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((DownloadCoroutine) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Copies every field into the new instance and keeps the scope, so the same views are
        // reused.
        TextView textView = (TextView)statusView;
        Ref.ObjectRef holder = errorHolder;
        ProgressBar progressBar = (ProgressBar)this.progressBar;
        AppCompatActivity host = activity;
        String str = url;
        DownloadCoroutine obj2 = new DownloadCoroutine(host, str, progressBar, textView, holder, continuation);
        obj2.scope = obj;
        return obj2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        AppCompatActivity host = this.activity;
        ProgressBar progressBar = this.progressBar;
        TextView textView = this.statusView;
        String stringExtra = this.url;
        Object obj_DownloadApk;
        try {
            // Throwables from downloadApk are caught and wrapped, so the body does not throw.
            obj_DownloadApk = PlaylistService.downloadApk(host, stringExtra, new ProgressUpdater(host, progressBar, textView));
        } catch (Throwable th) {
            obj_DownloadApk = ResultKt.createFailure(th);
        }
        Throwable error = (obj_DownloadApk instanceof Result.Failure ? ((Result.Failure) obj_DownloadApk).exception : null);
        // A failure's Throwable is kept in errorHolder.element. A Result.Failure result comes
        // back as null, so the holder is where callers read the cause.
        if(error != null) errorHolder.element = error;
        return obj_DownloadApk instanceof Result.Failure ? null : obj_DownloadApk;
    }
}
