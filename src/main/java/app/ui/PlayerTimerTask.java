/*
 * Periodic player tasks, each run by the activity's handler and chosen by kind. Kind 0 refreshes
 * the visible channel and EPG lists every 30 s while the activity lives. Kind 1 updates the
 * progress bar, rescheduling itself every 500 ms or 5 s. Kinds 2 and 3 launch a server-status
 * check and a playback watchdog in the lifecycle scope, passing this task along; they do not
 * repost here. Any other kind checks switch timers every second and opens a switch dialog,
 * recording the shown timer in shownTimerId.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import app.databinding.PlayerBinding;
import app.webshare.WebshareUtils;
import eu.belvavo.app.PlayerActivity;
import eu.belvavo.app.R;

import java.util.Iterator;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class PlayerTimerTask implements Runnable {
    public final int kind;
    public final PlayerActivity activity;

    public PlayerTimerTask(PlayerActivity playerActivity, int kind) {
        this.kind = kind;
        this.activity = playerActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        PlayerActivity playerActivity = this.activity;
        switch (kind) {
            case 0:
                if (!playerActivity.isFinishing() && !playerActivity.isDestroyed()) {
                    PlayerBinding playerBinding = playerActivity.binding;
                    // A missing binding skips the refresh but still reschedules.
                    if (playerBinding != null) {
                        // Visibility 0 is View.VISIBLE, so only a shown panel's adapter is
                        // refreshed.
                        if (playerBinding.channelPanel.getVisibility() == 0) {
                            playerActivity.getPrimaryAdapter().notifyDataSetChanged();
                        }
                        PlayerBinding playerBinding2 = playerActivity.binding;
                        if (playerBinding2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        if (playerBinding2.epgPanel.getVisibility() == 0) {
                            playerActivity.getSecondaryAdapter().notifyDataSetChanged();
                        }
                    }
                    // Rescheduling happens only while the activity is alive, so the 30 s loop
                    // stops once it is finishing or destroyed.
                    playerActivity.handler.postDelayed(this, 30000L);
                }
                break;
            case 1:
                PlayerBinding playerBinding3 = playerActivity.binding;
                if (playerBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                boolean infoShown = playerBinding3.infoPanel.getVisibility() == 0;
                if (playerActivity.hasProgram || infoShown) {
                    playerActivity.updateProgressBar();
                }
                // Example: no programme and info panel hidden means no update, and the next check
                // comes in 5000 ms. Either one true means an update and a 500 ms interval. This
                // loop reposts regardless of activity state.
                playerActivity.handler.postDelayed(this, (playerActivity.hasProgram || infoShown) ? 500L : 5000L);
                break;
            case 2:
                // Launches the check only while a release is pending and the activity is alive.
                if (playerActivity.releasePending && !playerActivity.isFinishing() && !playerActivity.isDestroyed()) {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(playerActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new ServerStatusChecker(playerActivity, this).check(continuation));
                }
                break;
            case 3:
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(playerActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new PlaybackWatchdog(playerActivity, this).check(continuation));
                break;
            default:
                // With no channels loaded, timers are not checked at all, but the loop still
                // ticks.
                if (!PlaylistStore.playlist.channels.isEmpty()) {
                    long now = System.currentTimeMillis();
                    // Expired timers are removed before loading, so the search sees the current
                    // list.
                    WebshareUtils.removeExpiredTimers(playerActivity, now);
                    Iterator it = WebshareUtils.loadTimers(playerActivity).iterator();
                    Object found = null;
                    while (it.hasNext()) {
                        Object next = it.next();
                        long start = ((SwitchTimer) next).start;
                        // first timer starting within the next 10 seconds
                        if (start >= now && start - now <= 10000L) {
                            found = next;
                            break;
                        }
                    }
                    SwitchTimer timer = (SwitchTimer) found;
                    // Storing the timer id in shownTimerId stops the same timer from reopening
                    // the dialog on later ticks.
                    if (timer != null && !Intrinsics.areEqual(playerActivity.shownTimerId, timer.id)) {
                        playerActivity.shownTimerId = timer.id;
                        // Shared by the Cancel listener and the show listener of the same dialog.
                        Ref.BooleanRef cancelled = new Ref.BooleanRef();
                        TextView textView = new TextView(playerActivity);
                        textView.setTextSize(20.0f);
                        textView.setTextColor(-1);
                        textView.setPadding(32, 24, 32, 24);
                        AlertDialog dialog = new AlertDialog.Builder(playerActivity).setTitle(playerActivity.getString(R.string.switch_timer_title)).setView(textView).setPositiveButton(playerActivity.getString(R.string.switch_now), new MultiActionClickListener(playerActivity, 4, timer)).setNegativeButton(playerActivity.getString(R.string.action_cancel_guide), new SharedDialogClickListener(cancelled, playerActivity, timer, 7)).create();
                        dialog.setOnShowListener(new DialogShowListener(1, cancelled, dialog, textView, playerActivity, timer));
                        // Kept on the activity in alertDialog before showing.
                        playerActivity.alertDialog = dialog;
                        dialog.show();
                    }
                }
                // Reposts every second whatever happened above.
                playerActivity.handler.postDelayed(this, 1000L);
                break;
        }
    }
}
