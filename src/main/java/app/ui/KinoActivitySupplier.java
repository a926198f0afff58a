/*
 * Maps an integer kind to one deferred result for a KinoActivity: kinds 0 to 2, 15, 16 and every
 * unlisted kind resolve library colors, kinds 3 to 11 run navigation or playback actions on the
 * activity and return Unit, and kinds 12 to 14 open preference stores or create a device session.
 * The kind is read on each invoke and no result is stored, so every call computes its value again
 * from the activity.
 */
package app.ui;

import android.content.Context;

import app.beltator.BeltatorUtils;

import eu.belvavo.app.KinoActivity;
import eu.belvavo.app.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Each kind yields one deferred value or action for the activity.
public final class KinoActivitySupplier implements Function0 {
    /**
     * Selects the branch in invoke; any value outside 0 to 16 reaches the default branch and
     * yields the header color.
     */
    public final int kind;
    public final KinoActivity activity;

    public KinoActivitySupplier(KinoActivity kinoActivity, int kind) {
        this.kind = kind;
        this.activity = kinoActivity;
    }

    @Override
    public final Object invoke() {
        KinoActivity kinoActivity = this.activity;
        switch (this.kind) {
            case 0:
                return BeltatorUtils.getColorCompat(kinoActivity, R.color.library_accent);
            case 1:
                return BeltatorUtils.getColorCompat(kinoActivity, R.color.library_text);
            case 2:
                return BeltatorUtils.getColorCompat(kinoActivity, R.color.library_status_text);
            case 3:
                kinoActivity.finish();
                return Unit.INSTANCE;
            case 4:
                // Kind 4 reopens the item currently shown, or falls back to the root listing when
                // nothing is open.
                KinoScreen currentItem = kinoActivity.currentItem;
                if (currentItem != null) {
                    kinoActivity.openItem(currentItem);
                } else {
                    kinoActivity.openRoot();
                }
                return Unit.INSTANCE;
            case 5:
                kinoActivity.showServerDialog();
                return Unit.INSTANCE;
            case 6:
                // Kinds 6 and 10 run the same action, a back press on the activity.
                kinoActivity.onBackPressed();
                return Unit.INSTANCE;
            case 7:
                kinoActivity.togglePlayPause();
                return Unit.INSTANCE;
            case 8:
                kinoActivity.showAudioTracks();
                return Unit.INSTANCE;
            case 9:
                kinoActivity.showSubtitleTracks();
                return Unit.INSTANCE;
            case 10:
                kinoActivity.onBackPressed();
                return Unit.INSTANCE;
            case 11:
                // Unlike kind 4, kind 11 has no fallback: with no current item it does nothing and
                // still returns Unit.
                KinoScreen retryItem = kinoActivity.currentItem;
                if (retryItem != null) {
                    kinoActivity.openItem(retryItem);
                }
                return Unit.INSTANCE;
            case 12:
                // Preference file names are fixed, and renaming one loses the values stored under
                // it.
                return kinoActivity.getSharedPreferences("kino_test86", Context.MODE_PRIVATE);
            case 13:
                // A new DeviceSession is built on each call, so callers that need one shared
                // session must keep the returned object.
                return new DeviceSession(kinoActivity, "Plex");
            case 14:
                // The resume store is a file separate from the kind 12 store, so clearing one
                // leaves the other intact.
                return kinoActivity.getSharedPreferences("videoteka_resume_v1", Context.MODE_PRIVATE);
            case 15:
                return BeltatorUtils.getColorCompat(kinoActivity, R.color.library_panel);
            case 16:
                return BeltatorUtils.getColorCompat(kinoActivity, R.color.library_background);
            default:
                return BeltatorUtils.getColorCompat(kinoActivity, R.color.library_header);
        }
    }
}
