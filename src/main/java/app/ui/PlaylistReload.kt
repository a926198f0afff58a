/*
 * Reloads the guide's channel playlist with the stored session credentials. The text is fetched on
 * the IO dispatcher, parsed on Default and, only if it has channels, cached on IO. After that the
 * check is recorded, the activity receives the playlist, the adapter is refreshed and a toast
 * gives the channel count. Any other failure puts the channel count of activity.channelData in the
 * status line and toasts the error message.
 */
package app.ui

import android.widget.Toast
import app.webshare.WebshareUtils
import app.beltator.BeltatorUtils
import eu.belvavo.app.GuideActivity
import eu.belvavo.app.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadPlaylist(activity: GuideActivity) {
    val credentials = WebshareUtils.loadSession(activity)
    // Without both credentials nothing is fetched and no toast is shown.
    if (credentials.username.isBlank() || credentials.password.isBlank()) return
    try {
        val playlistText = withContext(Dispatchers.IO) { 
            (GuideLoadContinuation(activity, credentials, null) as suspend CoroutineScope.() -> String)(this)
        }
        val playlist = withContext(Dispatchers.Default) { 
            (PlaylistParseCoroutine(playlistText, null) as suspend CoroutineScope.() -> Playlist)(this)
        }
        // An empty playlist is treated as a failure, so onDataLoaded is skipped and the catch
        // reports the cached channel count.
        if (playlist.channels.isEmpty()) {
            throw IllegalStateException("Playlist neobsahuje žiadne kanály")
        }
        withContext(Dispatchers.IO) { 
            (SavePlaylistCacheCoroutine(activity, playlistText, null) as suspend CoroutineScope.() -> Unit)(this)
        }
        // Recorded only after every step above has succeeded.
        PlaylistService.recordPlaylistCheck(activity)
        GuideActivity.onDataLoaded(activity, playlist)
        activity.getChannelAdapter().setData(activity.dataSource)
        BeltatorUtils.makeStyledToast(activity, activity.getString(R.string.channels_loaded, playlist.channels.size), Toast.LENGTH_SHORT).show()
    } catch (error: CancellationException) {
        // Rethrown so that a cancelled coroutine is not reported as a load failure by the general
        // catch below.
        throw error
    } catch (error: Throwable) {
        activity.binding.statusText.text = activity.getString(R.string.cached_data, activity.channelData.channels.size)
        // A Throwable with a null message falls back to the unknown-error string.
        val detail = error.message ?: activity.getString(R.string.unknown_error)
        BeltatorUtils.makeStyledToast(activity, activity.getString(R.string.channels_load_failed, detail), Toast.LENGTH_LONG).show()
    }
}
