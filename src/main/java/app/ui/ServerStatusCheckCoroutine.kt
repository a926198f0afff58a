package app.ui

import eu.belvavo.app.PlayerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Starts the playback session for one playback request and then hands the session to the
 * periodic [ServerStatusChecker] (the activity's checkTimeoutTask). A refusal goes to
 * [PlayerActivity.onRetryResult].
 */
class ServerStatusCheckCoroutine(
    private val activity: PlayerActivity,
    private val requestId: Long,
    private val url: String,
    private val title: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.checkRunning = true
        val result = withContext(Dispatchers.IO) {
            runCatching { PlaylistService.sendSessionStart(activity, activity.sessionId, title) }.getOrNull()
        }
        activity.checkRunning = false
        // A newer request or another stream has taken over while the server answered.
        if (!activity.isActiveRequest(requestId) || activity.url != url) return
        activity.checkPending = true
        if (result != null && !result.ok && result.reason != "server_error" && result.reason != "redis_unavailable") {
            PlayerActivity.onRetryResult(activity, result.reason)
            return
        }
        // The session is open (or the server did not answer): it is checked every 15 s from now
        // on and stopped when the activity is destroyed.
        activity.releasePending = true
        activity.handler.removeCallbacks(activity.checkTimeoutTask)
        activity.handler.postDelayed(activity.checkTimeoutTask, 15_000L)
    }
}
