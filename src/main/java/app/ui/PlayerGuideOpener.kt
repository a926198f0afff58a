/*
 * Opens the guide from the player after releasing playback. If the shared PlaylistStore holds one
 * channel or none, it first reloads the cached playlist on the IO dispatcher. It then flags the
 * activity as awaiting a result and starts GuideActivity for that result.
 */
package app.ui

import android.content.Context
import android.content.Intent
import eu.belvavo.app.GuideActivity
import eu.belvavo.app.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Opens the channel-selector GuideActivity from the player. */
class PlayerGuideOpener(private val activity: PlayerActivity) {

    suspend fun open() {
        // Release happens before any loading, so playback is already stopped while the playlist is
        // read.
        activity.releaseForReturn()

        // If the registry holds at most one channel, load the playlist
        // before opening the guide.
        if (PlaylistStore.playlist.channels.size <= 1) {
            val playlist = withContext(Dispatchers.IO) {
                PlaylistService.loadCachedPlaylist(activity)
            }
            // A null or empty cached playlist leaves the store as it was.
            if (playlist != null && playlist.channels.isNotEmpty())
                PlaylistStore.playlist = PlaylistService
                    .updatePlaylist(playlist,
                        activity.getSharedPreferences("video_engine_settings", Context.MODE_PRIVATE)
                            .getString("main_video_engine", "media3") == "vlc")
        }

        // The flag is set before the launch.
        activity.awaitingResult = true
        activity.startActivityForResult(
            Intent(activity, GuideActivity::class.java)
                .putExtra("openedFromPlayer", true),
            activity.requestCode)
    }
}
