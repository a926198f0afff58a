/*
 * Runs once against a live activity. It stops early if the activity is finishing or destroyed and
 * writes the favorite synchronously. It then sets the status line and reloads the list if
 * favorites are the current view.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.TextView;

import eu.belvavo.app.BeltatorActivity;

import org.json.JSONException;
import kotlin.jvm.internal.Intrinsics;

/**
 * Stores one favorite as JSON under prefKey(provider, id) and reports it in status. An entry with the
 * same key overwrites the older one.
 */
public final class SaveFavoriteTask implements Runnable {
    public final BeltatorActivity activity;
    public final String provider;
    public final String id;
    public final String title;
    public final String url;
    public final String origin;
    public final String pageUrl;

    public SaveFavoriteTask(BeltatorActivity activity, String provider, String id, String title, String url, String origin, String pageUrl) {
        this.activity = activity;
        this.provider = provider;
        this.id = id;
        this.title = title;
        this.url = url;
        this.origin = origin;
        this.pageUrl = pageUrl;
    }

    @Override
    public final void run() {
        BeltatorActivity beltatorActivity = this.activity;
        // This check keeps a finishing or destroyed activity from getting a preference write and
        // view updates.
        if (beltatorActivity.isFinishing() || beltatorActivity.isDestroyed()) {
            return;
        }
        String provider = this.provider;
        String id = this.id;
        String prefKey = BeltatorActivity.prefKey(provider, id);
        SharedPreferences.Editor editor = beltatorActivity.fileFavoritesPrefs().edit();
        String title = this.title;
        try {
            // commit writes synchronously, so the entry is stored before the status text changes.
            // put adds pageUrl to the JSON from buildFavoriteJson and replaces any pageUrl already
            // there.
            editor.putString(prefKey, BeltatorActivity.buildFavoriteJson(provider, id, title, this.url, this.origin).put("pageUrl", this.pageUrl).toString()).commit();
        } catch (JSONException e) {
            // JSONException is checked and Runnable.run cannot declare it, so it is wrapped in an
            // unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
        TextView textView = beltatorActivity.status;
        if (textView != null) {
            textView.setText(beltatorActivity.localized("Uložené do obľúbených: " + title, "Uloženo do oblíbených: " + title, "Kedvencek közé mentve: " + title));
            // Refresh the list when favorites are currently shown
            if (Intrinsics.areEqual(beltatorActivity.currentType, "favorites")) {
                // loadMore(true) runs only when currentType equals "favorites". Otherwise only the
                // status text changes.
                beltatorActivity.loadMore(true);
                return;
            }
            return;
        }
        // This line is reached only when status was never set. The favorite is already saved by
        // the time the error is thrown.
        Intrinsics.throwUninitializedPropertyAccessException("status");
        throw null;
    }
}
