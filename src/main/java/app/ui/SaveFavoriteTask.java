package app.ui;

import android.content.SharedPreferences;
import android.widget.TextView;

import eu.belvavo.app.BeltatorActivity;

import org.json.JSONException;
import kotlin.jvm.internal.Intrinsics;

/**
 * Stores one favorite as JSON under prefKey(type, id) and reports it in status. An entry with the
 * same key overwrites the older one.
 */
public final class SaveFavoriteTask implements Runnable {
    public final BeltatorActivity activity;
    public final String type;
    public final String id;
    public final String title;
    public final String category;
    public final String subtitle;
    public final String pageUrl;

    public SaveFavoriteTask(BeltatorActivity beltatorActivity, String str, String str2, String str3, String str4, String str5, String str6) {
        this.activity = beltatorActivity;
        this.type = str;
        this.id = str2;
        this.title = str3;
        this.category = str4;
        this.subtitle = str5;
        this.pageUrl = str6;
    }

    @Override
    public final void run() {
        BeltatorActivity beltatorActivity = this.activity;
        // This task can run after the activity has closed. In that case nothing is written.
        if (beltatorActivity.isFinishing() || beltatorActivity.isDestroyed()) {
            return;
        }
        String str = this.type;
        String str2 = this.id;
        String strPrefKey = BeltatorActivity.prefKey(str, str2);
        SharedPreferences.Editor editorEdit = beltatorActivity.fileFavoritesPrefs().edit();
        String str3 = this.title;
        // commit() returns only after the write completes, so the reload below sees the new entry.
        try {
            editorEdit.putString(strPrefKey, BeltatorActivity.buildFavoriteJson(str, str2, str3, this.category, this.subtitle).put("pageUrl", this.pageUrl).toString()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        TextView textView = beltatorActivity.status;
        if (textView != null) {
            textView.setText(beltatorActivity.localized("Uložené do obľúbených: " + str3, "Uloženo do oblíbených: " + str3, "Kedvencek közé mentve: " + str3));
            // Refresh the list when favorites are currently shown
            if (Intrinsics.areEqual(beltatorActivity.currentType, "favorites")) {
                beltatorActivity.loadMore(true);
                return;
            }
            return;
        }
        // The entry is already saved when a null status throws here.
        Intrinsics.throwUninitializedPropertyAccessException("status");
        throw null;
    }
}
