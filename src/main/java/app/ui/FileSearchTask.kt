/*
 * Shows a chooser dialog for a title that lists three providers, and its companion fetches and
 * filters FastShare files. run builds an AlertDialog, so it has to run on the UI thread. The item
 * clicks go to BeltatorFileDialogListener, which receives the Webshare and FastShare arrays and a
 * new BeltatorSearchTask. forSearch returns a Runnable that does blocking HTTP, so it must run off
 * the main thread. That Runnable posts either FastShareDialogTask or StatusTextUpdater back to the
 * UI thread.
 */
package app.ui

import eu.belvavo.app.R
import eu.belvavo.app.BeltatorActivity
import app.webshare.WebshareUtils
import android.app.AlertDialog
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

class FileSearchTask(
    private val activity: BeltatorActivity,
    private val title: String,
    private val knownFiles: JSONArray,
    private val imdbId: String,
    private val season: Int,
    private val episode: Int,
    private val year: Int,
    private val webshareFiles: JSONArray,
    private val fastshareFiles: JSONArray?
) : Runnable {

    override fun run() {
        // Once the activity is finishing or destroyed, its window can no longer host a dialog, so
        // the chooser is skipped.
        if (activity.isFinishing || activity.isDestroyed) return
        // The click listener is given the position of the tapped item in this array, so reordering
        // changes which index stands for which provider.
        val items = arrayOf("Webshare", "FastShare", "SKTonline")
        val searchTask = BeltatorSearchTask(season, episode, year, activity, title, imdbId, knownFiles)
        WebshareUtils.showStyledDialog(
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(items, BeltatorFileDialogListener(activity, title, webshareFiles, searchTask, imdbId, season, episode, year, fastshareFiles))
                .setNegativeButton(activity.getString(R.string.dialog_cancel), null)
        )
    }

    companion object {
        // Searches FastShare unless the files are already known, then shows them in a dialog
        @JvmStatic
        fun forSearch(
            title: String,
            season: Int,
            year: Int,
            imdbId: String,
            episode: Int,
            knownFiles: JSONArray?,
            activity: BeltatorActivity,
            account: Account,
            searchTask: BeltatorSearchTask
        ): Runnable {
            return Runnable {
                try {
                    // Only season decides the kind here, so episode 3 with season 0 is still sent
                    // as a movie.
                    val kind = if (season > 0) "series" else "movie"
                    val urlParams = listOf(
                        "title=" + URLEncoder.encode(title, "UTF-8"),
                        "kind=$kind",
                        "year=$year",
                        "imdb=" + URLEncoder.encode(imdbId, "UTF-8"),
                        "season=$season",
                        "episode=$episode"
                    ).joinToString("&")

                    // Any non-null knownFiles skips the request entirely, even when it is an empty
                    // array.
                    val filesArr = knownFiles ?: run {
                        val conn = URL("${activity.fastShareUrl}/api/v1/click/search?$urlParams")
                            .openConnection() as HttpURLConnection
                        // The timeouts are in milliseconds: 7 s to connect and 65 s to read the
                        // response.
                        conn.connectTimeout = 7000
                        conn.readTimeout = 65000
                        try {
                            // A non-200 status throws, and the catch below reports it through
                            // StatusTextUpdater.
                            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                                throw Exception("FastShare 8063 HTTP ${conn.responseCode}")
                            }
                            val body = BufferedReader(
                                InputStreamReader(conn.inputStream, Charsets.UTF_8), 8192
                            ).use { it.readText() }
                            // A response without "files" gives an empty list, so the dialog opens
                            // with no entries. Malformed JSON throws and takes the error path.
                            JSONObject(body).optJSONArray("files") ?: JSONArray()
                        } finally {
                            conn.disconnect()
                        }
                    }

                    val fileList = ArrayList<FastShareFile>()
                    for (i in 0 until filesArr.length()) {
                        val file = filesArr.optJSONObject(i) ?: continue
                        val fileId = file.optString("file_id")
                        val filename = file.optString("filename")
                        val downloadUrl = file.optString("download_url")
                        if (fileId.isBlank() || filename.isBlank() || !downloadUrl.startsWith("https://")) continue
                        fileList.add(FastShareFile(fileId, filename, file.optString("size_bytes"), file.optString("resolution"), downloadUrl))
                    }
                    // The first entry for each fileId is kept, so ids a, b, a become a, b.
                    val distinctList = ArrayList(fileList.distinctBy { it.fileId })
                    activity.runOnUiThread(
                        FastShareDialogTask(activity, distinctList, season, episode, title, account, searchTask)
                    )
                } catch (e: Exception) {
                    activity.runOnUiThread(StatusTextUpdater(5, activity, e))
                }
            }
        }
    }
}
