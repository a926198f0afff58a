package app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import eu.belvavo.app.BeltatorPlayerActivity
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope

/**
 * Body of BeltatorPlayerActivity.loadImage: fetches a library image (a path resolved against the
 * server, or an absolute URL) with the token, keeps it in the activity's imageCache and returns it;
 * null when it cannot be had.
 */
class PosterDownloader(private val activity: BeltatorPlayerActivity, private val path: String) : suspend (CoroutineScope) -> Bitmap? {

    override suspend fun invoke(scope: CoroutineScope): Bitmap? {
        val url = BeltatorPlayerActivity.resolveUrl(activity, path) ?: return null
        synchronized(activity.imageCache) { (activity.imageCache.get(url) as Bitmap?)?.let { return it } }
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 9000
            connection.readTimeout = 18000
            connection.setRequestProperty("X-Plex-Token", activity.plexToken)
            try {
                if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
                val bitmap = connection.inputStream.use { BitmapFactory.decodeStream(it) } ?: return null
                synchronized(activity.imageCache) { activity.imageCache.put(url, bitmap) }
                bitmap
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            null
        }
    }
}
