/*
 * Meant to run off the UI thread. It turns a video page URL into a playable source through the
 * activity, then hops back to the UI thread to offer resume under the "skt" key with the video's
 * id and title. Any failure is reported in the given status view instead.
 */
package app.loaders;

import android.widget.TextView;

import app.ui.ActionCallback;
import app.ui.ManualVideo;

import eu.belvavo.app.BeltatorActivity;

/** Resolves an SKTonline video page off the UI thread, then offers to resume and plays it. */
public final class LoaderTask implements Runnable {
    public final int kind;
    public final BeltatorActivity activity;
    public final ManualVideo video;
    public final TextView statusView;

    public LoaderTask(BeltatorActivity activity, ManualVideo video, TextView statusView, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.video = video;
        this.statusView = statusView;
    }

    @Override
    public final void run() {
        BeltatorActivity activity = this.activity;
        ManualVideo video = this.video;
        try {
            // resolveVideoSource can throw, and any Exception lands in the catch. An exception
            // with no message shows as "SKTonline: null".
            String url = activity.resolveVideoSource(video.pageUrl);
            activity.runOnUiThread(() -> activity.offerResume(video.title, "skt", video.id, new ActionCallback(activity, url, video, 0)));
        } catch (Exception e) {
            activity.runOnUiThread(() -> statusView.setText("SKTonline: " + e.getMessage()));
        }
    }
}
