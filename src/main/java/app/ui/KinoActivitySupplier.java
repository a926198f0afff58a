package app.ui;

import app.beltator.BeltatorUtils;

import eu.belvavo.app.KinoActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Each case index yields one deferred value or action for the activity.
public final class KinoActivitySupplier implements Function0 {
    public final int caseIndex;
    public final KinoActivity activity;

    public KinoActivitySupplier(KinoActivity kinoActivity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = kinoActivity;
    }

    @Override
    public final Object invoke() {
        KinoActivity kinoActivity = this.activity;
        // Cases 0-2, 15 and 16 return colors, and any index above 16 gets the default color. Cases
        // 3-11 perform an action and all return the same constant.
        switch (this.caseIndex) {
            case 0:
                return BeltatorUtils.getColorCompat(kinoActivity, 2131099730);
            case 1:
                return BeltatorUtils.getColorCompat(kinoActivity, 2131099751);
            case 2:
                return BeltatorUtils.getColorCompat(kinoActivity, 2131099725);
            case 3:
                kinoActivity.finish();
                return Unit.INSTANCE;
            case 4:
                // Opens the current item when one is set, otherwise the root screen. Case 11
                // instead does nothing without a current item.
                KinoScreen screenInfo2 = kinoActivity.currentItem;
                if (screenInfo2 != null) {
                    kinoActivity.openItem(screenInfo2);
                } else {
                    kinoActivity.openRoot();
                }
                return Unit.INSTANCE;
            case 5:
                kinoActivity.showServerDialog();
                return Unit.INSTANCE;
            case 6:
                // Cases 6 and 10 behave identically.
                kinoActivity.onBackPressed();
                return Unit.INSTANCE;
            case 7:
                kinoActivity.reload();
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
                KinoScreen screenInfo22 = kinoActivity.currentItem;
                if (screenInfo22 != null) {
                    kinoActivity.openItem(screenInfo22);
                }
                return Unit.INSTANCE;
            case 12:
                // Preference file names are fixed, and renaming one loses the values stored under
                // it. Mode 0 is private mode.
                return kinoActivity.getSharedPreferences("kino_test86", 0);
            case 13:
                return new DeviceSession(kinoActivity, "Plex");
            case 14:
                return kinoActivity.getSharedPreferences("videoteka_resume_v1", 0);
            case 15:
                return BeltatorUtils.getColorCompat(kinoActivity, 2131099707);
            case 16:
                return BeltatorUtils.getColorCompat(kinoActivity, 2131099682);
            default:
                return BeltatorUtils.getColorCompat(kinoActivity, 2131099729);
        }
    }
}
