/*
 * Updates a countdown label for a scheduled recording and reposts itself every 250 ms on the
 * owning activity's handler. It stops when it is cancelled, when the dialog closes, or when the
 * start time arrives. At zero it dismisses the dialog and passes the SwitchTimer to
 * GuideActivity.openTimer or PlayerActivity.handleSwitchTimer. The cancelled flag is a shared
 * Ref.BooleanRef, so setting its element from elsewhere stops the next tick even though the
 * callback stays posted.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.PlayerActivity;
import eu.belvavo.app.R;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

/**
 * Self-reposting countdown shown in a dialog. Kind 0 belongs to GuideActivity, any other kind to
 * PlayerActivity.
 */
public final class CountdownRunnable implements Runnable {
    public final int kind;
    public final Ref.BooleanRef cancelled;
    public final AlertDialog dialog;
    public final SwitchTimer item;
    public final TextView label;
    public final AppCompatActivity activityRef;

    public CountdownRunnable(int kind, Ref.BooleanRef cancelled, AlertDialog dialog, TextView label, AppCompatActivity activityRef, SwitchTimer item) {
        this.kind = kind;
        this.cancelled = cancelled;
        this.dialog = dialog;
        this.item = item;
        this.label = label;
        this.activityRef = activityRef;
    }

    @Override
    public final void run() {
        // Every field is final, so an instance always drives the same dialog, label and timer. The
        // activityRef cast throws on the first tick if kind and the activity type do not match.
        TextView textView = this.label;
        AppCompatActivity activityRef = this.activityRef;
        SwitchTimer item = this.item;
        Dialog dialog = this.dialog;
        Ref.BooleanRef cancelled = this.cancelled;
        switch (this.kind) {
            case 0:
                // Stops without reposting once cancelled.element is set or the dialog is no longer
                // showing.
                if (!cancelled.element && dialog.isShowing()) {
                    // Seconds left until the start, rounded up and never below zero.
                    long secondsLeft = RangesKt.coerceAtLeast(((item.start - System.currentTimeMillis()) + 999) / 1000, 0L);
                    Object[] args = {Long.valueOf(secondsLeft), item.channelName, item.programTitle};
                    GuideActivity guideActivity = (GuideActivity) activityRef;
                    textView.setText(guideActivity.getString(R.string.record_starts_in, args));
                    // Rounding up keeps the label at 1 until the start is actually reached. For
                    // example, 2,001 ms left gives (2001 + 999) / 1000 = 3 and 1 ms gives 1. Only
                    // a start that is now or already past gives 0 and ends the countdown.
                    if (secondsLeft <= 0) {
                        // The dialog is dismissed before openTimer runs, and this path does not
                        // repost, so openTimer is called once per runnable.
                        dialog.dismiss();
                        guideActivity.openTimer(item);
                    } else {
                        // A 250 ms period keeps the whole-second label within a quarter second of
                        // the real remaining time.
                        guideActivity.mainHandler.postDelayed(this, 250L);
                    }
                }
                return;
            default:
                // Same logic for PlayerActivity, using its handler field for the repost and
                // handleSwitchTimer at zero.
                if (!cancelled.element && dialog.isShowing()) {
                    long secondsLeft2 = RangesKt.coerceAtLeast(((item.start - System.currentTimeMillis()) + 999) / 1000, 0L);
                    Object[] args2 = {Long.valueOf(secondsLeft2), item.channelName, item.programTitle};
                    PlayerActivity playerActivity = (PlayerActivity) activityRef;
                    textView.setText(playerActivity.getString(R.string.record_starts_in, args2));
                    if (secondsLeft2 <= 0) {
                        dialog.dismiss();
                        playerActivity.handleSwitchTimer(item);
                    } else {
                        playerActivity.handler.postDelayed(this, 250L);
                    }
                }
                return;
        }
    }
}
