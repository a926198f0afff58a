/*
 * When a countdown dialog is shown, the screen behind it is dimmed and the dialog gets a
 * translucent dark background. A CountdownRunnable is then posted to the host activity's handler.
 * kind decides both the host type and the mode passed to the countdown: 0 casts the host to
 * GuideActivity and posts to mainHandler, and any other value casts it to PlayerActivity and posts
 * to handler. The cancelled flag, dialog, text view and timer are passed through unchanged, so the
 * countdown and the code that created this listener share them.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.PlayerActivity;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Ref;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    /**
     * Must agree with the host's real class: 0 with a GuideActivity, anything else with a
     * PlayerActivity, otherwise the cast in onShow throws ClassCastException.
     */
    public final int kind;
    public final AlertDialog dialog;
    public final AppCompatActivity host;
    public final Ref.BooleanRef cancelled;
    public final SwitchTimer timer;
    public final TextView textView;

    public DialogShowListener(int kind, Ref.BooleanRef cancelled, AlertDialog dialog,
            TextView textView, AppCompatActivity host, SwitchTimer timer) {
        this.kind = kind;
        this.dialog = dialog;
        this.host = host;
        this.cancelled = cancelled;
        this.timer = timer;
        this.textView = textView;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AppCompatActivity act = this.host;
        switch (kind) {
            case 0: {
                Window window = this.dialog.getWindow();
                if (window != null) {
                    // Half-strength dim of the content behind the dialog.
                    window.setDimAmount(0.5f);
                }
                Window window2 = this.dialog.getWindow();
                if (window2 != null) {
                    // Alpha 128 of 255 gives a roughly half-transparent, near-black grey.
                    int color = Color.argb(128, 20, 20, 20);
                    window2.setBackgroundDrawable(new ColorDrawable(color));
                }
                Ref.BooleanRef cancelled = this.cancelled;
                SwitchTimer timer = this.timer;
                TextView tv = this.textView;
                GuideActivity guide = (GuideActivity) act;
                // Mode 0 here and 1 in the default branch tell the countdown which activity type
                // it was given.
                Runnable task = new CountdownRunnable(0, cancelled, this.dialog, tv, guide, timer);
                // Posting runs the countdown's first step on a later pass of the host's looper,
                // after onShow has returned.
                guide.mainHandler.post(task);
                return;
            }
            default: {
                Window window = this.dialog.getWindow();
                if (window != null) {
                    window.setDimAmount(0.5f);
                }
                Window window2 = this.dialog.getWindow();
                if (window2 != null) {
                    int color = Color.argb(128, 20, 20, 20);
                    window2.setBackgroundDrawable(new ColorDrawable(color));
                }
                Ref.BooleanRef cancelled = this.cancelled;
                SwitchTimer timer = this.timer;
                TextView tv = this.textView;
                PlayerActivity player = (PlayerActivity) act;
                Runnable task = new CountdownRunnable(1, cancelled, this.dialog, tv, player, timer);
                player.handler.post(task);
            }
        }
    }
}
