/*
 * Pings the server session off the main thread and decides from the outcome whether to reschedule
 * retryTask or report a failure. A successful ping records a timestamp and reschedules after 15
 * seconds. An expired session is only retried with a fresh session start when the server was
 * already marked down. Unreachable or server-side errors fall into a seven-day grace period
 * measured from the last success. Inside that period the check reschedules after 5 seconds;
 * outside it, "server_unavailable" is reported. Reschedules are posted only while the activity is
 * resumed.
 */
package app.ui

import android.content.Context
import eu.belvavo.app.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks the server status and reschedules [retryTask]; failures outside the
 * offline grace period are passed to [PlayerActivity.onRetryResult].
 */
class ServerStatusChecker(
    private val activity: PlayerActivity,
    private val retryTask: PlayerTimerTask
) {

    suspend fun check() {
        // Any exception from the ping becomes null and is treated the same as an unreachable
        // server.
        val firstResult = withContext(Dispatchers.IO) { runCatching { PlaylistService.sendSessionPing(activity, activity.sessionId) }.getOrNull() }
        if (firstResult == null) {
            activity.serverDown = true
            handleServerUnavailable()
            return
        }
        when {
            firstResult.ok -> markServerOk()

            firstResult.reason == "session_expired" -> {
                // An expiry with the server marked up is final and is reported at once.
                if (!activity.serverDown) {
                    // Session expired but server responded — no grace period
                    PlayerActivity.onRetryResult(activity, firstResult.reason)
                    return
                }
                // The server had been marked down, so the expiry may only reflect that outage; a
                // new session is started instead of giving up.
                val freshResult = withContext(Dispatchers.IO) { runCatching { PlaylistService.sendSessionStart(activity, activity.sessionId, activity.displayTitle()) }.getOrNull() }
                handleSecond(freshResult)
            }

            firstResult.reason == "server_error" || firstResult.reason == "redis_unavailable" -> {
                activity.serverDown = true
                handleServerUnavailable()
            }

            else -> PlayerActivity.onRetryResult(activity, firstResult.reason)
        }
    }

    /** Handles the result of the check repeated after an expired session. */
    private fun handleSecond(freshResult: CheckResult?) {
        when {
            // A failure here retries after 5 seconds without consulting the grace period.
            freshResult == null -> {
                activity.serverDown = true
                if (activity.isResumed) activity.handler.postDelayed(retryTask, 5_000L)
            }

            freshResult.ok -> markServerOk()

            freshResult.reason == "redis_unavailable" || freshResult.reason == "server_error" -> {
                activity.serverDown = true
                if (activity.isResumed) activity.handler.postDelayed(retryTask, 5_000L)
            }

            else -> PlayerActivity.onRetryResult(activity, freshResult.reason)
        }
    }

    private fun markServerOk() {
        // This stored time is what handleServerUnavailable measures the grace period from.
        activity.getSharedPreferences("offline_grace", Context.MODE_PRIVATE).edit()
            .putLong("last_server_ok_ms", System.currentTimeMillis()).apply()
        activity.serverDown = false
        if (activity.isResumed) activity.handler.postDelayed(retryTask, 15_000L)
    }

    private fun handleServerUnavailable() {
        val prefs = activity.getSharedPreferences("offline_grace", Context.MODE_PRIVATE)
        val lastOkMs = prefs.getLong("last_server_ok_ms", 0L)
        // Equals 604,800,000 ms.
        val sevenDaysMs = 7L * 24 * 3600 * 1000
        // A last success 3 days ago is within grace, while a stored 0 (never succeeded) is not. A
        // negative elapsed time, from a clock set backwards, falls outside the range and is not
        // within grace either.
        val withinGrace = lastOkMs > 0L &&
            (System.currentTimeMillis() - lastOkMs) in 0..sevenDaysMs
        if (withinGrace) {
            if (activity.isResumed) activity.handler.postDelayed(retryTask, 5_000L)
        } else {
            PlayerActivity.onRetryResult(activity, "server_unavailable")
        }
    }
}
