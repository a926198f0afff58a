/*
 * Coroutine body that downloads from url with PlaylistService.downloadApk and reports progress
 * through a ProgressUpdater bound to progressBar and statusView. invoke makes a fresh instance
 * through create, which copies the captured fields and the scope, and then runs invokeSuspend
 * once. The result is the downloaded value, or null with the cause stored in the shared
 * errorHolder.
 */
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

public final class DownloadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final AppCompatActivity activity;
    public final String url;
    public final ProgressBar progressBar;
    public final TextView statusView;
    /**
     * Shared with the code that launches the coroutine. It is written only on failure, so after a
     * success it keeps whatever it held before.
     */
    public final Ref.ObjectRef errorHolder;

    public DownloadCoroutine(AppCompatActivity host, String url, ProgressBar progressBar, TextView statusView, Ref.ObjectRef errorHolder, Continuation continuation) {
        super(2, continuation);
        this.activity = host;
        this.url = url;
        this.progressBar = progressBar;
        this.statusView = statusView;
        this.errorHolder = errorHolder;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each call builds a new instance bound to the given continuation, so one captured set of
        // arguments can start several independent runs.
        return ((DownloadCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        DownloadCoroutine coroutine = new DownloadCoroutine(activity, url, progressBar, statusView, errorHolder, continuation);
        coroutine.scope = scope;
        return coroutine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failed result.
        ResultKt.throwOnFailure(result);
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        AppCompatActivity host = this.activity;
        ProgressBar progressBar = this.progressBar;
        TextView statusView = this.statusView;
        String url = this.url;
        Object apk;
        try {
            // The catch covers every Throwable raised during the download and wraps it as
            // Result.Failure, so nothing thrown here leaves invokeSuspend.
            apk = PlaylistService.downloadApk(host, url, new ProgressUpdater(host, progressBar, statusView));
        } catch (Throwable error) {
            apk = ResultKt.createFailure(error);
        }
        Throwable error = (apk instanceof Result.Failure ? ((Result.Failure) apk).exception : null);
        // A failure's Throwable is kept in errorHolder.element. A Result.Failure result comes
        // back as null, so the holder is where callers read the cause.
        if(error != null) errorHolder.element = error;
        return apk instanceof Result.Failure ? null : apk;
    }
}
