/*
 * Bridges download progress callbacks to the UI thread: each call unboxes its three Long values
 * and posts a DownloadProgressTask for the given bar and status text.
 */
package app.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;

import androidx.appcompat.app.AppCompatActivity;

public final class ProgressUpdater implements kotlin.Function {
    public final AppCompatActivity activity;
    public final ProgressBar progressBar;
    public final TextView statusView;

    public ProgressUpdater(AppCompatActivity activity, ProgressBar progressBar, TextView statusView) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.statusView = statusView;
    }

    /**
     * Each argument must be a Long; any other type throws ClassCastException before anything is
     * posted.
     */
    public final void onProgress(Serializable downloaded, Object expectedBytes, Object bytesPerSecond) {
        long downloadedBytes = ((Long) downloaded).longValue();
        long totalBytes = ((Long) expectedBytes).longValue();
        long speed = ((Long) bytesPerSecond).longValue();
        AppCompatActivity activity = this.activity;
        activity.runOnUiThread(new DownloadProgressTask(activity, downloadedBytes, speed, totalBytes, this.progressBar, this.statusView));
    }
}
