/*
 * Runs the guide screen's startup in order: it sends the user to login when no session is saved,
 * and stops on an inactive, device-limited or unverifiable status. It then shows a cached playlist
 * at once and decides whether to download a fresh one. The cached playlist comes from
 * PlaylistStore when that holds more than one channel, otherwise from GuideLoadCoroutine on the IO
 * dispatcher. A download is skipped within a day of the last check, and a fetched playlist whose
 * SHA-256 matches the stored hash is not parsed again.
 */
package app.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import app.webshare.WebshareUtils
import eu.belvavo.app.GuideActivity
import eu.belvavo.app.LoginActivity
import eu.belvavo.app.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.lifecycleScope

class GuideLoader(private val activity: GuideActivity) {
    suspend fun load() {
        val savedSession = WebshareUtils.loadSession(activity)
        // A blank base URL or a blank username counts as no session; login opens with forceLogin
        // and this activity finishes, so Back does not return to an empty guide.
        if (savedSession.baseUrl.isBlank() || savedSession.username.isBlank()) {
            activity.startActivity(
                Intent(activity, LoginActivity::class.java).putExtra("forceLogin", true)
            )
            activity.finish()
            return
        }
        // GuideCoroutine runs on the IO dispatcher and its status picks a branch below; only
        // INACTIVE, DEVICE_LIMIT and UNKNOWN are handled, and any other value goes straight on to
        // loading.
        val subscriptionStatus = withContext(Dispatchers.IO, GuideCoroutine(activity, null) as suspend CoroutineScope.() -> SubscriptionStatus)
        if (subscriptionStatus == SubscriptionStatus.INACTIVE) {
            // The inactive branch wipes both playlist files, the cache metadata and the in-memory
            // playlist, so no later start can show cached channels; runCatching keeps a missing
            // file from stopping the wipe.
            runCatching { activity.deleteFile("last_playlist.m3u.enc") }
            runCatching { activity.deleteFile("last_playlist.m3u") }
            activity.getSharedPreferences("playlist_cache_meta", Context.MODE_PRIVATE)
                .edit().clear().apply()
            PlaylistStore.playlist = Playlist(emptyList(), emptyList())
            AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.subscription_title_inactive))
                .setMessage(activity.getString(R.string.subscription_dialog_message))
                .setCancelable(false)
                .setPositiveButton("OK", GuideDialogClickListener(activity, 0))
                .show()
            return
        }
        if (subscriptionStatus == SubscriptionStatus.DEVICE_LIMIT) {
            // Device limit only shows a dialog and leaves every cache in place, unlike the
            // inactive branch.
            AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.device_limit_title))
                .setMessage(activity.getString(R.string.device_limit_subscription_message))
                .setCancelable(false)
                .setPositiveButton("OK", GuideDialogClickListener(activity, 1))
                .show()
            return
        }
        if (subscriptionStatus == SubscriptionStatus.UNKNOWN) {
            // Without a server answer the app keeps working for seven days after the last successful check
            val prefs = activity.getSharedPreferences("offline_grace", Context.MODE_PRIVATE)
            val lastOk = prefs.getLong("last_server_ok_ms", 0L)
            // A lastOk of 0 means no success was ever recorded, so it never grants grace; a
            // negative difference, from a clock set back, also falls outside the range.
            val withinGrace = lastOk > 0L && (System.currentTimeMillis() - lastOk) in 0..7L * 24 * 60 * 60 * 1000
            if (!withinGrace) {
                // Without grace only the failure text is shown, and no playlist is loaded or
                // fetched.
                activity.binding.title.text = activity.getString(R.string.subscription_verify_failed_title)
                activity.binding.message.text = activity.getString(R.string.subscription_verify_failed_message)
                return
            }
        }

        // More than one channel in memory counts as already loaded; with zero or one, the disk
        // cache is read on the IO dispatcher instead.
        val cached: Playlist? = if (PlaylistStore.playlist.channels.size > 1) {
            PlaylistStore.playlist
        } else {
            withContext(Dispatchers.IO, GuideLoadCoroutine(activity, null) as suspend CoroutineScope.() -> Playlist?)
        }
        if (cached != null && cached.channels.isNotEmpty()) {
            // The cached list is shown first and GuideChannelLoader starts in its own coroutine
            // with the current channel's URL, so the network check below does not hold up the
            // screen.
            GuideActivity.onDataLoaded(activity, cached)
            val cachedUrl = activity.currentChannel?.url
            activity.lifecycleScope.launch {
                GuideChannelLoader(activity, cachedUrl).load()
            }
        }

        var firstError: Exception? = null
        try {
            val now = System.currentTimeMillis()
            val playlistPrefs = activity.getSharedPreferences("playlist_cache_meta", Context.MODE_PRIVATE)
            var lastCheckMs = playlistPrefs.getLong("last_check_ms", 0L)

            // The playlist is fetched again at most once a day while a cached one is shown
            if (now - lastCheckMs < 24 * 60 * 60 * 1000L && cached != null && cached.channels.isNotEmpty()) {
                activity.setLoading(false)
                return
            }

            val fetchedText = withContext(Dispatchers.IO) {
                (GuidePlaylistFetchCoroutine(activity, savedSession, null) as suspend CoroutineScope.() -> String)(this)
            }
            // The check time is recorded right after a successful fetch, before the comparison, so
            // an unchanged playlist still restarts the daily window.
            PlaylistService.recordPlaylistCheck(activity)
            var cachedSha = playlistPrefs.getString("sha256", null)
            // When no hash is stored, it is computed from the playlist on disk, if
            // readCachedPlaylist returns one.
            if (cachedSha == null) {
                val diskText = PlaylistService.readCachedPlaylist(activity)
                cachedSha = diskText?.let { PlaylistService.sha256Hex(it) }
            }
            val newSha = PlaylistService.sha256Hex(fetchedText)
            // An equal hash ends loading only when a non-empty cached playlist is already on
            // screen; otherwise the text is parsed even if it has not changed.
            if (cachedSha != null && cachedSha == newSha && cached != null && cached.channels.isNotEmpty()) {
                activity.setLoading(false)
                return
            } else {
                val freshPlaylist = M3uParser.parse(fetchedText)
                if (freshPlaylist.channels.isNotEmpty()) {
                    // The text is saved before onDataLoaded, so the disk copy matches what is
                    // shown.
                    PlaylistService.savePlaylistCache(activity, fetchedText)
                    GuideActivity.onDataLoaded(activity, freshPlaylist)
                    activity.setLoading(false)
                    return
                } else {
                    // A fetched playlist with no channels clears the caches and the visible list,
                    // then is reported through firstError like any other failure.
                    runCatching { activity.deleteFile("last_playlist.m3u.enc") }
                    runCatching { activity.deleteFile("last_playlist.m3u") }
                    activity.getSharedPreferences("playlist_cache_meta", Context.MODE_PRIVATE)
                        .edit().clear().apply()
                    PlaylistStore.playlist = Playlist(emptyList(), emptyList())
                    activity.channelAdapter.setItems(emptyList())
                    activity.visibleChannels = emptyList()
                    firstError = IllegalStateException("Playlist neobsahuje žiadne kanály")
                }
            }
        } catch (ex: CancellationException) {
            // Cancellation is rethrown so the coroutine stops, instead of the generic catch
            // treating it as a load error.
            throw ex
        } catch (ex: Exception) {
            firstError = ex
        }

        // Each successful path returns inside the try, so reaching here means a failure; errorMsg
        // is null only when the exception had no message.
        val errorMsg = firstError?.message
        // With nothing on screen, the error takes over the title and message; with cached channels
        // still visible, the list stays and the error is shown as a message.
        if (activity.visibleChannels.isEmpty()) {
            activity.binding.title.text = activity.getString(R.string.split_live)
            activity.binding.message.text = errorMsg ?: activity.getString(R.string.no_match)
        } else {
            activity.binding.message.text = activity.getString(R.string.playlist_load_error, errorMsg ?: activity.getString(R.string.unknown_error_message))
            activity.setLoading(false)
        }
    }
}
