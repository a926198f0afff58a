package app.ui;

import app.beltator.BeltatorUtils;

import eu.belvavo.app.KinoActivity;

// Each case index yields one deferred value or action for the activity.
public final class KinoActivitySupplier implements F1.a_2 {
    public final int caseIndex;
    public final KinoActivity activity;

    public KinoActivitySupplier(KinoActivity kinoActivity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = kinoActivity;
    }

    @Override
    public final Object a() {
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
                return u1.g_2.c;
            case 4:
                // Opens the current item when one is set, otherwise the root screen. Case 11
                // instead does nothing without a current item.
                ScreenInfo2 screenInfo2 = kinoActivity.currentItem;
                if (screenInfo2 != null) {
                    kinoActivity.openItem(screenInfo2);
                } else {
                    kinoActivity.openRoot();
                }
                return u1.g_2.c;
            case 5:
                kinoActivity.showServerDialog();
                return u1.g_2.c;
            case 6:
                // Cases 6 and 10 behave identically.
                kinoActivity.onBackPressed();
                return u1.g_2.c;
            case 7:
                kinoActivity.reload();
                return u1.g_2.c;
            case 8:
                kinoActivity.showAudioTracks();
                return u1.g_2.c;
            case 9:
                kinoActivity.showSubtitleTracks();
                return u1.g_2.c;
            case 10:
                kinoActivity.onBackPressed();
                return u1.g_2.c;
            case 11:
                ScreenInfo2 screenInfo22 = kinoActivity.currentItem;
                if (screenInfo22 != null) {
                    kinoActivity.openItem(screenInfo22);
                }
                return u1.g_2.c;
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
