/*
 * Fetches remote images, shrinks them to small thumbnails and shows them in ImageViews, sharing
 * one bitmap cache and a two-thread download pool. loadInto validates the URL and tags the view
 * with it. It then either shows a cached bitmap at once, or clears and hides the view and
 * schedules an ImageLoadTask 120 ms later. downloadBitmap is the blocking fetch-and-decode step,
 * so it does network I/O and must run off the main thread.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ImageLoader {

    @JvmField
    val downloadExecutor: ExecutorService = Executors.newFixedThreadPool(2)
    @JvmField
    val activeUrls = Collections.synchronizedSet(mutableSetOf<String>())

    @JvmField
    val bitmapCache = BitmapLruCache(12 * 1024, 1)

    @JvmStatic
    fun downloadBitmap(url: String): Bitmap? {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 5000
        conn.readTimeout = 8000
        conn.instanceFollowRedirects = true
        val ua = String(intArrayOf(0x24, 0x03, 0x19, 0x08, 0x1F, 0x03, 0x08, 0x19, 0x02, 0x1B, 0x0C, 0x39, 0x3B, 0x42, 0x5C, 0x43, 0x5D).map { (it xor 0x6D).toByte() }.toByteArray(), Charsets.UTF_8)
        conn.setRequestProperty("User-Agent", ua)
        conn.setRequestProperty("Accept", "image/*")
        return try {
            val code = conn.responseCode
            // An early return inside try still runs the finally block, so the connection is
            // disconnected on every path.
            if (code !in 200..299) return null
            val bytes = conn.inputStream.use { it.readBytes() }
            if (bytes.isEmpty()) return null
            val boundsOpts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // A bounds-only decode returns no bitmap and just fills outWidth and outHeight.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, boundsOpts)
            // Power-of-two downsampling until both sides fit within 128 px.
            var sample = 1
            // For example, 500x300 gives sample 2 (250x150, still too big), then 4 (125x75, fits).
            // If the bounds decode fails, outWidth is -1, so the loop never runs and sample stays
            // 1.
            while (boundsOpts.outWidth / sample > 128 || boundsOpts.outHeight / sample > 128) sample *= 2
            val decodeOpts = BitmapFactory.Options().apply { inSampleSize = sample.coerceAtLeast(1) }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, decodeOpts)
        } finally {
            conn.disconnect()
        }
    }

    @JvmStatic
    fun loadInto(view: ImageView, url: String?) {
        val trimmed = url?.trim()
        val valid = trimmed?.takeIf { it.startsWith("http://", true) || it.startsWith("https://", true) }
        view.tag = valid
        if (valid == null) {
            view.setImageDrawable(null)
            view.visibility = View.GONE
            return
        }
        val cached = bitmapCache.get(valid) as Bitmap?
        if (cached != null) {
            view.setImageBitmap(cached)
            view.visibility = View.VISIBLE
            return
        }
        view.setImageDrawable(null)
        // INVISIBLE keeps the view's layout space while loading, unlike GONE for rejected URLs.
        view.visibility = View.INVISIBLE
        view.postDelayed(ImageLoadTask(view, valid), 120)
    }
}
