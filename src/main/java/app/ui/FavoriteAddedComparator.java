/*
 * Comparator with two behaviours picked by kind. The type of context depends on kind: a
 * SortComparator for kind 0 and a BeltatorActivity for every other value. A wrong pairing throws
 * ClassCastException on the first compare.
 */
package app.ui;

import eu.belvavo.app.BeltatorActivity;

import java.util.Comparator;

import org.json.JSONObject;

import kotlin.comparisons.ComparisonsKt;

/**
 * Kind 0 sorts programmes by the delegate, then by start time. Other kinds sort favourites by time
 * added.
 */
public final class FavoriteAddedComparator implements Comparator {
    public final int kind;
    public final Object context;

    public FavoriteAddedComparator(int kind, Object context) {
        this.kind = kind;
        this.context = context;
    }

    public final int compare(Object first, Object second) {
        Object context = this.context;
        switch (this.kind) {
            case 0:
                int result = ((SortComparator) context).compare(first, second);
                // Start time only breaks ties, so programmes the delegate counts equal are ordered
                // earliest first.
                return result == 0 ? ComparisonsKt.compareValues(Long.valueOf(((Program) first).start), Long.valueOf(((Program) second).start)) : result;
            default:
                // A file favourite takes its own "added" field, while any other favourite reads
                // "added_<kind>_<id>" from posterFavoritesPrefs, defaulting to 0. Comparing second
                // against first gives newest first, and entries with no timestamp sort last.
                Long addedSecond = Long.valueOf(((JSONObject) second).optBoolean("_favorite_file") ? ((JSONObject) second).optLong("added") : ((BeltatorActivity) context).posterFavoritesPrefs().getLong("added_" + ((JSONObject) second).optString("_favorite_kind") + "_" + ((JSONObject) second).optLong("id"), 0L));
                return ComparisonsKt.compareValues(addedSecond, Long.valueOf(((JSONObject) first).optBoolean("_favorite_file") ? ((JSONObject) first).optLong("added") : ((BeltatorActivity) context).posterFavoritesPrefs().getLong("added_" + ((JSONObject) first).optString("_favorite_kind") + "_" + ((JSONObject) first).optLong("id"), 0L)));
        }
    }
}
