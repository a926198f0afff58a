/*
 * Resolves a file ident to a direct link on one thread and then starts playback from the UI
 * thread. An instance built with a Session runs mode 0. It asks WebshareUtils.getFileLink for the
 * URL using the session token, then posts a second, mode 1 instance carrying that URL through
 * runOnUiThread. On any failure it posts a StatusTextUpdater instead. Mode 1 stores the URL in an
 * existing favourite entry, shows a localized status line, saves the series resume entry and opens
 * BeltatorPlayerActivity at startMs.
 */
package app.ui;

import android.content.Intent;
import android.widget.TextView;

import eu.belvavo.app.BeltatorActivity;
import eu.belvavo.app.BeltatorPlayerActivity;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.webshare.WebshareUtils;

public final class BeltatorPlayRunnable implements Runnable {
    /**
     * Mode 0 comes only from the Session constructor and mode 1 only from the URL constructor. run
     * switches on it, and every value other than 0 takes the playback branch.
     */
    public final int mode;
    public final BeltatorActivity activity;
    public final String ident;
    public final String title;
    public final String fullTitle;
    /**
     * Holds a Session in mode 0 and the direct URL String in mode 1. run casts it according to
     * mode, so a payload of the wrong type throws ClassCastException.
     */
    public final Object payload;
    public final long startMs;

    /**
     * Builds the UI-thread step that mode 0 posts once it has the URL. title, fullTitle and
     * startMs pass through unchanged.
     */
    public BeltatorPlayRunnable(BeltatorActivity activity, String ident, String title, String fullTitle, String directUrl, long startMs) {
        this.mode = 1;
        this.activity = activity;
        this.ident = ident;
        this.title = title;
        this.fullTitle = fullTitle;
        this.payload = directUrl;
        this.startMs = startMs;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                String ident = this.ident;
                Session session = (Session) this.payload;
                BeltatorActivity activity = this.activity;
                String title = this.title;
                String fullTitle = this.fullTitle;
                long startMs = this.startMs;
                try {
                    // Any exception from the lookup is caught here and reported through
                    // StatusTextUpdater kind 3, so run never throws it to its caller.
                    String directUrl = WebshareUtils.getFileLink(ident, session.token);
                    activity.runOnUiThread(new BeltatorPlayRunnable(activity, ident, title, fullTitle, directUrl, startMs));
                } catch (Exception e) {
                    activity.runOnUiThread(new StatusTextUpdater(3, activity, e));
                }
                return;
            default:
                BeltatorActivity playActivity = this.activity;
                String fileIdent = this.ident;
                String key = BeltatorActivity.prefKey("ws", fileIdent);
                String cachedJson = playActivity.fileFavoritesPrefs().getString(key, null);
                String directUrl = (String)this.payload;
                // Only a favourite already stored under the "ws" key is updated, and a missing
                // entry is not created. "url" and "directUrl" both get the same value, and a JSON
                // parse error is ignored so playback still starts.
                if (cachedJson != null) {
                    try {
                        playActivity.fileFavoritesPrefs().edit().putString(key, new JSONObject(cachedJson).put("url", directUrl).put("directUrl", directUrl).toString()).commit();
                    } catch (Exception ignored) {
                    }
                }
                TextView textView = playActivity.status;
                // status must be set before this runs; if it is not, run throws here before any
                // resume data is written or the player starts.
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                String fileTitle = this.title;
                textView.setText(playActivity.localized("Prehr\u00e1vam: " + fileTitle, "P\u0159ehr\u00e1v\u00e1m: " + fileTitle, "Lej\u00e1tsz\u00e1s: " + fileTitle));
                String seriesContext = this.fullTitle;
                // For "Show — S01E02", everything before " — S" gives "Show"; a title without that
                // marker is used whole. Because every episode shares the series key, each play
                // overwrites the last provider, ident and name saved for it.
                String seriesKey = BeltatorActivity.favoriteKey(StringsKt.substringBefore(seriesContext, " \u2014 S", seriesContext));
                playActivity.getResumePrefs().edit().putString(seriesKey + "_provider", "ws").putString(seriesKey + "_ident", fileIdent).putString(seriesKey + "_name", fileTitle).apply();
                long resumeMs = this.startMs;
                // The ident goes out prefixed "ws_", matching the "ws" provider written to the
                // resume preferences above.
                playActivity.startActivity(new Intent(playActivity, BeltatorPlayerActivity.class).putExtra("beltator_url", directUrl).putExtra("beltator_title", fileTitle).putExtra("beltator_file_ident", "ws_".concat(fileIdent)).putExtra("beltator_start_ms", resumeMs));
                return;
        }
    }

    /**
     * The background step. It must run off the UI thread's results path, since it posts its
     * outcome through runOnUiThread rather than touching views itself.
     */
    public BeltatorPlayRunnable(String ident, Session session, BeltatorActivity activity, String title, String fullTitle, long startMs) {
        this.mode = 0;
        this.ident = ident;
        this.payload = session;
        this.activity = activity;
        this.title = title;
        this.fullTitle = fullTitle;
        this.startMs = startMs;
    }
}
