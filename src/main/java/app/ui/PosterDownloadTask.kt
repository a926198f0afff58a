/*
 * Downloads an image on a worker thread with a 2 MiB cap and decodes a downsampled RGB_565 bitmap
 * sized for the target. It stores the bitmap in the activity's bitmapCache under its URL and hands
 * it to ResultsUiTask on the UI thread. Any error, a reply that is not 200 or not an image, or an
 * interrupt just returns without touching the view.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import eu.belvavo.app.BeltatorActivity
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class PosterDownloadTask(
    private val url: String,
    private val reqWidth: Int,
    private val reqHeight: Int,
    private val activity: BeltatorActivity,
    private val imageView: ImageView,
) : Runnable {
    override fun run() {
        val maxImageBytes = 2 * 1024 * 1024
        var connection: HttpURLConnection? = null
        try {
            connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 5000
                readTimeout = 7000
                instanceFollowRedirects = true
            }
            if (connection.responseCode != 200) return
            if (!(connection.contentType ?: "").startsWith("image/")) return
            // contentLengthLong is -1 when the server sends no length, which passes here; the read
            // loop below enforces the same cap.
            if (connection.contentLengthLong > maxImageBytes) return

            val rawBytes = connection.inputStream.use {
                val buffer = ByteArrayOutputStream()
                val chunk = ByteArray(8192)
                var totalRead = 0
                while (true) {
                    // These checks let a cancelled task stop between chunks; returning leaves run,
                    // and the finally block still disconnects.
                    if (Thread.currentThread().isInterrupted) return
                    val bytesRead = it.read(chunk)
                    if (bytesRead < 0) break
                    totalRead += bytesRead
                    if (totalRead > maxImageBytes) return
                    buffer.write(chunk, 0, bytesRead)
                }
                buffer.toByteArray()
            }

            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // This pass reads only the dimensions; a size of zero or below means the bytes could
            // not be decoded as an image.
            BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.size, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return

            var inSampleSize = 1
            // The sample size doubles while one more halving still leaves both sides at least the
            // requested size. Example: for 2000x3000 with 300x400 requested, it goes 1 to 2
            // (1000x1500), then 2 to 4 (500x750), and stops at 4 because 250 < 300.
            while ((bounds.outWidth / (inSampleSize * 2)) >= reqWidth &&
                (bounds.outHeight / (inSampleSize * 2)) >= reqHeight
            ) {
                inSampleSize *= 2
            }

            val decodeOpts = BitmapFactory.Options().apply {
                inJustDecodeBounds = false
                this.inSampleSize = inSampleSize
                // RGB_565 takes 2 bytes per pixel instead of 4 and has no alpha.
                inPreferredConfig = Bitmap.Config.RGB_565
            }
            val decodedBitmap = BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.size, decodeOpts)
                ?: return
            // Checked again after decoding, so an interrupted task neither caches nor posts the
            // bitmap.
            if (Thread.currentThread().isInterrupted) return

            activity.bitmapCache.put(url, decodedBitmap)
            activity.runOnUiThread(ResultsUiTask(activity, imageView, url, decodedBitmap, 3))
        } catch (_: Exception) {
        } finally {
            try { connection?.disconnect() } catch (_: Exception) {}
        }
    }
}
