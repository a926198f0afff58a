/*
 * Rechecks the account status off the main thread during playback. An inactive account stops the
 * switch timer, pauses whichever player exists and shows a dialog that cannot be cancelled. Any
 * other status, UNKNOWN included, posts checkRunnable again, so rechecks stop only once the
 * account is inactive.
 */
package app.ui

import android.app.AlertDialog
import app.beltator.BeltatorUtils
import eu.belvavo.app.PlayerActivity
import eu.belvavo.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaybackWatchdog(
    private val activity: PlayerActivity,
    private val checkRunnable: PlayerTimerTask,
) {
    suspend fun check() {
        val status = withContext(Dispatchers.IO) { BeltatorUtils.checkAccountStatus(activity) }
        if (status == SubscriptionStatus.INACTIVE) {
            activity.handler.removeCallbacks(activity.switchTimerTask)
            // Each pause is wrapped on its own, so a failure in one player does not stop the other
            // pause or the dialog.
            try { activity.exoPlayer?.pause() } catch (_: Throwable) {}
            try { activity.mediaPlayer?.pause() } catch (_: Throwable) {}
            AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.subscription_title_inactive))
                .setMessage(activity.getString(R.string.subscription_dialog_message))
                .setCancelable(false)
                .setPositiveButton("OK", PlayerDialogClickListener(activity, 1))
                .show()
        } else {
            // Check again in two hours
            activity.handler.postDelayed(checkRunnable, 7200000L)
        }
    }
}
