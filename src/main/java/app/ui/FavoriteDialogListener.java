/*
 * Dialog button handler that adds or removes a timer for one channel program through WebshareUtils
 * and then shows a short styled toast saying which was done. Kind 0 runs against a GuideActivity
 * and any other kind against a PlayerActivity; the two branches differ only in that cast.
 */
package app.ui;

import android.content.DialogInterface;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.PlayerActivity;
import eu.belvavo.app.R;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.Intrinsics;
import app.webshare.WebshareUtils;
import app.beltator.BeltatorUtils;

public final class FavoriteDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * True removes the timer and false adds it; the flag also picks the toast string.
     */
    public final boolean remove;
    public final AppCompatActivity activity;
    public final Channel channel;
    public final Program program;

    public FavoriteDialogListener(boolean remove, AppCompatActivity activity, Channel channel, Program epgProgram, int kind) {
        this.kind = kind;
        this.remove = remove;
        this.activity = activity;
        this.channel = channel;
        this.program = epgProgram;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        Program epgProgram = this.program;
        Channel channel = this.channel;
        AppCompatActivity activity = this.activity;
        boolean remove = this.remove;
        switch (this.kind) {
            case 0:
                GuideActivity guideActivity = (GuideActivity) activity;
                if (remove) {
                    // A timer is identified by the channel URL, a pipe and the program start, so
                    // URL "u" with start 100 gives "u|100".
                    WebshareUtils.removeTimerById(guideActivity, channel.url + "|" + epgProgram.start);
                } else {
                    WebshareUtils.addTimer(guideActivity, channel, epgProgram);
                }
                String toastText = remove ? guideActivity.getString(R.string.program_remove_favorite) : guideActivity.getString(R.string.program_add_favorite);
                Intrinsics.checkNotNull(toastText);
                // Length 0 is passed to makeStyledToast; a null string from getString would
                // already have thrown at the check above.
                BeltatorUtils.makeStyledToast(guideActivity, toastText, 0).show();
                return;
            default:
                // This cast throws ClassCastException if a non-zero kind is paired with any other
                // activity.
                PlayerActivity playerActivity = (PlayerActivity) activity;
                if (remove) {
                    WebshareUtils.removeTimerById(playerActivity, channel.url + "|" + epgProgram.start);
                } else {
                    WebshareUtils.addTimer(playerActivity, channel, epgProgram);
                }
                String toastText2 = remove ? playerActivity.getString(R.string.program_remove_favorite) : playerActivity.getString(R.string.program_add_favorite);
                Intrinsics.checkNotNull(toastText2);
                BeltatorUtils.makeStyledToast(playerActivity, toastText2, 0).show();
                return;
        }
    }
}
