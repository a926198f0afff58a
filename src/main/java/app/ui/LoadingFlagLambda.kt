package app.ui

import eu.belvavo.app.GuideActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the guide load on the IO dispatcher and always clears the loading flag afterwards.
internal suspend fun setLoadingFlag(activity: GuideActivity) {
    try {
        withContext(Dispatchers.IO) {
            (GuideSuspendLambda(activity, null) as suspend CoroutineScope.() -> Unit)(this)
        }
    } finally {
        // Cleared in finally so a thrown error or a cancellation cannot leave isLoading stuck at
        // true.
        activity.isLoading = false
    }
}
