/*
 * Confirms adding or removing a poster favorite in posterFavoritesPrefs. Each favorite uses two
 * keys: itemKey holds the item's JSON with a "_favorite_kind" field added, and "added_" + itemKey
 * holds the time it was added in epoch milliseconds. Removal deletes both keys. After the commit,
 * the favorites view reloads with loadMore(true) and any other view redraws with
 * refreshGrid(false).
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import eu.belvavo.app.BeltatorActivity;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class FavoriteSaveListener implements DialogInterface.OnClickListener {
    public final BeltatorActivity activity;
    public final boolean isRemoval;
    public final String itemKey;
    public final JSONObject itemJson;
    public final String itemKind;

    public FavoriteSaveListener(BeltatorActivity activity, boolean isRemoval, String itemKey, JSONObject itemJson, String itemKind) {
        this.activity = activity;
        this.isRemoval = isRemoval;
        this.itemKey = itemKey;
        this.itemJson = itemJson;
        this.itemKind = itemKind;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        try {
            BeltatorActivity beltatorActivity = this.activity;
            SharedPreferences.Editor editor = beltatorActivity.posterFavoritesPrefs().edit();
            if (this.isRemoval) {
                editor.remove(this.itemKey);
                editor.remove("added_" + this.itemKey);
            } else {
                // Parsing itemJson's text builds a separate JSONObject, so adding "_favorite_kind"
                // leaves the caller's itemJson unchanged.
                editor.putString(this.itemKey, new JSONObject(this.itemJson.toString()).put("_favorite_kind", this.itemKind).toString());
                editor.putLong("added_" + this.itemKey, System.currentTimeMillis());
            }
            // A failed commit only sets the status text; the list refresh below runs either way.
            if (!editor.commit()) {
                TextView textView = beltatorActivity.status;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                textView.setText(beltatorActivity.localized("Nepodarilo sa uložiť obľúbený plagát", "Nepodařilo se uložit oblíbený plakát", "Nem sikerült menteni a kedvenc plakátot"));
            }
            if (Intrinsics.areEqual(beltatorActivity.currentType, "favorites")) {
                beltatorActivity.loadMore(true);
            } else {
                beltatorActivity.refreshGrid(false);
            }
        } catch (Throwable error) {
            // Any Throwable, including a JSONException from the copy, leaves onClick unchanged
            // even though onClick declares no checked exceptions.
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception object is thrown as it
        // is. The RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
