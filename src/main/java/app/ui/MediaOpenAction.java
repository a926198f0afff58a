/*
 * Opens a library item when invoked, as a Kotlin no-argument function that returns Unit. The
 * (source, activity, title, json) constructor sets kind 0. For kind 0, a "movies" source loads the
 * item's files with its imdb_id and year, and any other source lists its episodes in a chooser
 * dialog, or shows a notice if there are none. The (activity, source, json, title) constructor
 * sets kind 1, which passes provider, id, title, url and favorite origin from the JSON to the
 * activity's openItem. DialogClickListener builds kind 0 actions and runs them directly or from
 * its resume prompt.
 */
package app.ui;

import android.app.AlertDialog;

import app.webshare.WebshareUtils;
import eu.belvavo.app.BeltatorActivity;
import eu.belvavo.app.R;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MediaOpenAction implements Function0 {
    /**
     * Holds 0 or 1. Any value other than 0 takes the default branch.
     */
    public final int kind;
    public final BeltatorActivity activity;
    public final String source;
    /**
     * The item JSON is read only through opt methods, so absent keys yield empty, zero or null
     * defaults instead of throwing.
     */
    public final JSONObject json;
    public final String title;

    public MediaOpenAction(BeltatorActivity activity, String source, JSONObject json, String title) {
        this.kind = 1;
        this.activity = activity;
        this.source = source;
        this.json = json;
        this.title = title;
    }

    @Override
    public final Object invoke() {
        JSONObject item = this.json;
        switch (this.kind) {
            case 0:
                // Only the exact string "movies" counts as a movie. A null or any other source
                // takes the episode path.
                boolean isMovie = Intrinsics.areEqual(this.source, "movies");
                BeltatorActivity activity = this.activity;
                String title = this.title;
                if (isMovie) {
                    Intrinsics.checkNotNull(title);
                    String imdbId = item.optString("imdb_id");
                    Intrinsics.checkNotNullExpressionValue(imdbId, "optString(...)");
                    // When files is missing, optJSONArray yields null, and when year is missing,
                    // optInt yields 0. Both are passed to loadWithDefaults as they are.
                    BeltatorActivity.loadWithDefaults(activity, title, item.optJSONArray("files"), imdbId, 0, 0, item.optInt("year"), 24);
                } else {
                    Intrinsics.checkNotNull(title);
                    JSONArray episodes = item.optJSONArray("episodes");
                    // A missing or empty episodes array shows the no-episodes message instead of
                    // an empty chooser.
                    if (episodes != null && episodes.length() != 0) {
                        // One "SxxEyy — n files" entry per episode
                        ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(RangesKt.until(0, episodes.length()), 10));
                        Iterator it = RangesKt.until(0, episodes.length()).iterator();
                        while (it.hasNext()) {
                            JSONObject episode = episodes.optJSONObject(((IntIterator) it).nextInt());
                            // An entry that is not an object yields null, and its label falls back
                            // to zeros, as in "S00E00 — 0 súborov".
                            int seasonNumber = episode != null ? episode.optInt("season") : 0;
                            int episodeNumber = episode != null ? episode.optInt("episode") : 0;
                            int fileCount = episode != null ? episode.optInt("file_count") : 0;
                            StringBuilder label = new StringBuilder("S");
                            // Numbers are padded to two digits but never cut. Season 3, episode 12
                            // gives S03E12, while 100 stays 100.
                            label.append(StringsKt.padStart(String.valueOf(seasonNumber), 2, '0'));
                            label.append("E");
                            label.append(StringsKt.padStart(String.valueOf(episodeNumber), 2, '0'));
                            label.append(" — ");
                            label.append(fileCount);
                            label.append(" súborov");
                            labels.add(label.toString());
                        }
                        String[] labelArray = (String[]) labels.toArray(new String[0]);
                        // The labels keep the order of the episodes, so a clicked row index
                        // matches the same index in the episodes array handed over with kind 11.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setItems(labelArray, new SharedDialogClickListener(episodes, activity, title, 11)).setNegativeButton(activity.getString(R.string.ui_back), null);
                        Intrinsics.checkNotNullExpressionValue(builder, "setNegativeButton(...)");
                        WebshareUtils.showStyledDialog(builder);
                    } else {
                        AlertDialog.Builder noEpisodesPrompt = new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.ui_no_episodes)).setPositiveButton("OK", null);
                        Intrinsics.checkNotNullExpressionValue(noEpisodesPrompt, "setPositiveButton(...)");
                        WebshareUtils.showStyledDialog(noEpisodesPrompt);
                    }
                }
                return Unit.INSTANCE;
            default:
                String provider = this.source;
                Intrinsics.checkNotNull(provider);
                String id = item.optString("id");
                Intrinsics.checkNotNullExpressionValue(id, "optString(...)");
                String name = this.title;
                Intrinsics.checkNotNull(name);
                String url = item.optString("url");
                Intrinsics.checkNotNullExpressionValue(url, "optString(...)");
                // The origin falls back to "search" when the key is absent.
                String origin = item.optString("_favorite_origin", "search");
                Intrinsics.checkNotNullExpressionValue(origin, "optString(...)");
                // An absent id or url arrives as an empty string from optString, not as null.
                this.activity.openItem(provider, id, name, url, origin);
                return Unit.INSTANCE;
        }
    }

    /**
     * title and source are checked for null only when invoke runs, not here.
     */
    public MediaOpenAction(String source, BeltatorActivity activity, String title, JSONObject json) {
        this.kind = 0;
        this.source = source;
        this.activity = activity;
        this.title = title;
        this.json = json;
    }
}
