/*
 * Runnable that carries one snapshot of download counters and writes them to a progress bar and
 * status line. It does nothing once the activity is finishing or destroyed. A total of zero or
 * less means the size is unknown: only the downloaded megabytes and the speed are shown, and the
 * bar is left as it was. Otherwise it shows a clamped percentage, sizes, speed and an optional
 * ETA.
 */
package app.ui;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;

public final class DownloadProgressTask implements Runnable {
    public final AppCompatActivity activity;
    public final long bytesDone;
    public final long bytesPerSecond;
    public final long totalBytes;
    public final ProgressBar progressBar;
    public final TextView statusView;
    public DownloadProgressTask(AppCompatActivity host, long bytesDone, long bytesPerSecond, long totalBytes, ProgressBar progressBar, TextView statusView) {
        this.activity = host;
        this.bytesDone = bytesDone;
        this.bytesPerSecond = bytesPerSecond;
        this.totalBytes = totalBytes;
        this.progressBar = progressBar;
        this.statusView = statusView;
    }

    @Override
    public void run() {
        Activity activity = this.activity;
        if (activity.isFinishing()) return;
        if (activity.isDestroyed()) return;
        // 1048576 is 1024 × 1024, so 3145728 bytes shows as 3.0 MB.
        double doneMb = (double) bytesDone / 1048576.0;
        double speedMb = (double) bytesPerSecond / 1048576.0;
        if (totalBytes <= 0) {
            // indeterminate - just show bytes downloaded
            statusView.setText(String.format(Locale.getDefault(), "%.1f MB  •  %.2f MB/s", doneMb, speedMb));
            return;
        }
        // Example: 52428800 of 104857600 bytes gives 50. The clamps keep the result between 0 and
        // 100 if bytesDone exceeds totalBytes or is negative.
        long percent = (bytesDone * 100) / totalBytes;
        if (percent < 0L) {
            percent = 0L;
        }
        if (percent > 100L) {
            percent = 100L;
        }
        int pct = (int) percent;
        ProgressBar progressBar = this.progressBar;
        progressBar.setIndeterminate(false);
        progressBar.setProgress(pct);
        // -1 marks an unknown ETA when there is no speed. Integer division truncates, so 10485760
        // bytes left at 2097152 B/s gives 5 s.
        long eta = -1L;
        if (bytesPerSecond > 0L) {
            long remaining = totalBytes - bytesDone;
            if (remaining < 0L) {
                remaining = 0L;
            }
            eta = remaining / bytesPerSecond;
        }
        // %% prints a literal percent sign. The final %s is either the ETA suffix or empty.
        String pattern = "%d %%  •  %.1f / %.1f MB  •  %.2f MB/s%s";
        boolean hasEta = eta >= 0L;
        String etaSuffix = hasEta ? "  •  ~" + eta + " s" : "";
        statusView.setText(String.format(Locale.getDefault(), pattern, pct, doneMb, ((double) totalBytes) / 1048576.0, speedMb, etaSuffix));
    }
}
