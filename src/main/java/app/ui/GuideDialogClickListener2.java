package app.ui;

import android.content.DialogInterface;

import app.webshare.WebshareUtils;
import eu.belvavo.app.GuideActivity;

/**
 * Kind 0 opens the timer's search result. Any other kind deletes the timer by its id. The clicked
 * button index is ignored.
 */
public final class GuideDialogClickListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final GuideActivity activity;
    public final SwitchTimer screen;

    public GuideDialogClickListener2(GuideActivity guideActivity, SwitchTimer switchTimer, int i) {
        this.kind = i;
        this.activity = guideActivity;
        this.screen = switchTimer;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        SwitchTimer switchTimer = this.screen;
        GuideActivity guideActivity = this.activity;
        switch (i2) {
            case 0:
                int defaultIndex = GuideActivity.DEFAULT_INDEX;
                guideActivity.onSearchResult(switchTimer);
                break;
            default:
                int defaultIndex2 = GuideActivity.DEFAULT_INDEX;
                WebshareUtils.removeTimerById(guideActivity, switchTimer.id);
                break;
        }
    }
}
