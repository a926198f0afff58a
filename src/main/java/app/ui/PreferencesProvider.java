/*
 * Supplies a lazily requested value by kind. Kinds 0, 1 and 2 return one of three private
 * SharedPreferences files, for favourites, favourite files and playback bookmarks. Any other kind
 * calls reportFullyDrawn on the activity and returns null.
 */
package app.ui;

import android.content.Context;

import eu.belvavo.app.BeltatorActivity;

import kotlin.jvm.functions.Function0;
import androidx.appcompat.app.AppCompatActivity;

public final class PreferencesProvider implements Function0 {
    public final int kind;
    public final AppCompatActivity activity;

    public PreferencesProvider(AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kinds 0 to 2 cast the activity to BeltatorActivity, so they need one; the default kind
        // works with any AppCompatActivity.
        AppCompatActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // MODE_PRIVATE keeps the file readable only by this app.
                return ((BeltatorActivity) activity).getSharedPreferences("beltator_favorites_v1", Context.MODE_PRIVATE);
            }
            case 1: {
                return ((BeltatorActivity) activity).getSharedPreferences("beltator_favorite_files_v1", Context.MODE_PRIVATE);
            }
            case 2: {
                return ((BeltatorActivity) activity).getSharedPreferences("beltator_playback_bookmarks_v1", Context.MODE_PRIVATE);
            }
            default:
                // Reports full drawing and yields null, since there is no value to supply.
                activity.reportFullyDrawn();
                return null;
        }
    }
}
