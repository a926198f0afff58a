/*
 * Each kind reschedules itself on GuideActivity.mainHandler. Kind 0 refreshes the EPG status text
 * every second until epgTimerRunning is cleared or the activity ends. Kind 1 redraws the channel
 * list, and today's programs, every minute. The default kind checks every second for a switch
 * timer about to start and opens a countdown dialog for it. That dialog's buttons and show
 * listener share one cancelled flag, and pendingSelection holds the id of the timer already
 * offered.
 */
package app.ui;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.widget.TextView;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.R;

import java.util.Iterator;

import app.databinding.GuideBinding;

import kotlin.jvm.internal.Ref;


import app.webshare.WebshareUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * Periodic tasks on mainHandler chosen by kind: 0 is the EPG loading countdown, 1 the minute
 * refresh, others the scheduled-recording check.
 */
public final class RefreshTicker implements Runnable {
    public final int kind;
    public final GuideActivity activity;

    public RefreshTicker(GuideActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        GuideActivity guideActivity = this.activity;
        Object found = null;
        switch (this.kind) {
            case 0:
                if (guideActivity.epgTimerRunning && !guideActivity.isFinishing() && !guideActivity.isDestroyed()) {
                    // elapsedRealtime is monotonic and ignores wall-clock changes, so epgStartTime
                    // has to come from the same clock.
                    long elapsed = SystemClock.elapsedRealtime() - guideActivity.epgStartTime;
                    // For example, a 30,000 ms timeout with 12,500 ms elapsed gives (17,500 + 999)
                    // / 1000 = 18 seconds. After the timeout passes, the generic text shows and
                    // the ticks go on.
                    long secondsLeft = RangesKt.coerceAtLeast(((guideActivity.epgTimeoutMs - elapsed) + 999) / 1000, 0L);
                    GuideBinding guideBinding = guideActivity.binding;
                    if (guideBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }
                    String statusText = secondsLeft > 0 ? guideActivity.getString(R.string.epg_still_loading, Long.valueOf(secondsLeft)) : guideActivity.getString(R.string.epg_still_loading_generic);
                    guideBinding.epgStatusText.setText(statusText);
                    guideActivity.mainHandler.postDelayed(this, 1000L);
                }
                break;
            case 1:
                if (!guideActivity.isFinishing() && !guideActivity.isDestroyed()) {
                    // With no binding or no visible channels, nothing is redrawn, but the task
                    // still reposts below.
                    if (guideActivity.binding != null && !guideActivity.visibleChannels.isEmpty()) {
                        guideActivity.getChannelAdapter().notifyDataSetChanged();
                        if (guideActivity.dayOffset == 0) {
                            GuideBinding guideBinding2 = guideActivity.binding;
                            if (guideBinding2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("b");
                                throw null;
                            }
                            // Programs are reloaded only for today's view and only while
                            // programList does not hold focus, so a list the user is moving
                            // through is not replaced.
                            if (!guideBinding2.programList.hasFocus()) {
                                Channel channel = guideActivity.currentChannel;
                                if (channel != null) {
                                    guideActivity.loadPrograms(channel);
                                }
                            }
                        }
                    }
                    // Only a finishing or destroyed activity stops this minute tick.
                    guideActivity.mainHandler.postDelayed(this, 60000L);
                }
                break;
            default:
                // Empty channel data skips the check, but the repost at the end runs in every
                // case, so this kind keeps ticking once a second.
                if (!guideActivity.channelData.channels.isEmpty()) {
                    long now = System.currentTimeMillis();
                    // Expired timers are removed before the list is loaded, using the same now as
                    // the window test below.
                    WebshareUtils.removeExpiredTimers(guideActivity, now);
                    Iterator it = WebshareUtils.loadTimers(guideActivity).iterator();
                    // First timer that starts within the next 10 seconds.
                    while (it.hasNext()) {
                        Object next = it.next();
                        long start = ((SwitchTimer) next).start;
                        // For example, with now at 100,000, a start of 108,000 matches because
                        // 8,000 ≤ 10,000. A start of 111,000 waits for a later tick, and 99,000 is
                        // already past. Timers are checked in the order loadTimers returns them.
                        if (start >= now && start - now <= 10000) {
                            found = next;
                            break;
                        }
                    }
                    SwitchTimer dueTimer = (SwitchTimer) found;
                    // A timer stays inside the window for about ten ticks. Comparing its id with
                    // pendingSelection opens the dialog only on the first of them.
                    if (dueTimer != null && !Intrinsics.areEqual(guideActivity.pendingSelection, dueTimer.id)) {
                        guideActivity.pendingSelection = dueTimer.id;
                        Ref.BooleanRef cancelled = new Ref.BooleanRef();
                        TextView textView = new TextView(guideActivity);
                        textView.setTextSize(20.0f);
                        // As an ARGB int, -1 is opaque white; the padding values are in pixels.
                        textView.setTextColor(-1);
                        textView.setPadding(32, 24, 32, 24);
                        AlertDialog.Builder builder = new AlertDialog.Builder(guideActivity);
                        TimerDialogClickListener guideDialogClickListener = new TimerDialogClickListener(guideActivity, dueTimer, 0);
                        // The same cancelled goes to the cancel listener and to the show
                        // listener.
                        AlertDialog countdownDialog = builder.setTitle(guideActivity.getString(R.string.scheduled_record)).setView(textView).setPositiveButton(guideActivity.getString(R.string.record_now), guideDialogClickListener).setNegativeButton(guideActivity.getString(R.string.cancel), new SharedDialogClickListener(cancelled, guideActivity, dueTimer, 1)).create();
                        countdownDialog.setOnShowListener(new DialogShowListener(0, cancelled, countdownDialog, textView, guideActivity, dueTimer));
                        // The activity keeps this countdown dialog as its current dialog.
                        guideActivity.dialog = countdownDialog;
                        countdownDialog.show();
                    }
                }
                guideActivity.mainHandler.postDelayed(this, 1000L);
                break;
        }
    }
}
