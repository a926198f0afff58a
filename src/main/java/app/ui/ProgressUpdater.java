package app.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;

import androidx.appcompat.app.AppCompatActivity;

public final class ProgressUpdater implements kotlin.Function {
    public final AppCompatActivity activity;
    public final ProgressBar progressBar;
    public final TextView statusView;

    public ProgressUpdater(AppCompatActivity activityHost, ProgressBar progressBar, TextView textView) {
        this.activity = activityHost;
        this.progressBar = progressBar;
        this.statusView = textView;
    }

    /**
     * Each argument must be a boxed Long or the cast throws. The third value is passed before the
     * second.
     */
    public final void onProgress(Serializable serializable, Object obj, Object obj2) {
        long longValue = ((Long) serializable).longValue();
        long longValue2 = ((Long) obj).longValue();
        long longValue3 = ((Long) obj2).longValue();
        AppCompatActivity activityHost = this.activity;
        // Widgets are touched only inside runOnUiThread, so this may be called from any thread.
        activityHost.runOnUiThread(new DownloadProgressTask(activityHost, longValue, longValue3, longValue2, this.progressBar, this.statusView));
    }
}
