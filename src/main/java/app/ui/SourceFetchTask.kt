/*
 * Asks the backend's aggregate endpoint for Webshare and FastShare file lists, then opens the
 * FileSearchTask chooser on the UI thread. run posts the chooser whether the request succeeds or
 * fails. On failure, or when a provider is not ok, it falls back to the catalogue files for
 * Webshare and null for FastShare. The companion's forSearch asks the resolver for sources. It
 * keeps only https sources on SKTorrent hosts and passes them, or the exception, to ResultsUiTask.
 * Both paths make blocking HTTP calls, so they run off the main thread.
 */
package app.ui

import eu.belvavo.app.BeltatorActivity
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class SourceFetchTask(
    private val season: Int,
    private val episode: Int,
    private val year: Int,
    private val activity: BeltatorActivity,
    private val title: String,
    private val imdbId: String,
    private val catalogueFiles: JSONArray
) : Runnable {

    override fun run() {
        // These defaults stay in place unless the response below replaces them.
        var webshareFiles = catalogueFiles
        var fastshareFiles: JSONArray? = null
        try {
            // Either number being positive makes it a series here, unlike
            // FileSearchTask.forSearch, which looks only at season.
            val kind = if (season > 0 || episode > 0) "series" else "movie"
            val query = listOf(
                "title=" + URLEncoder.encode(title, "UTF-8"),
                "kind=$kind",
                "year=$year",
                "imdb=" + URLEncoder.encode(imdbId, "UTF-8"),
                "season=$season",
                "episode=$episode"
            ).joinToString("&")
            val conn = URL(activity.baseUrl + "/api/v1/click/all?" + query)
                .openConnection() as HttpURLConnection
            conn.connectTimeout = 7000
            conn.readTimeout = 65000
            try {
                if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                    throw Exception("BELTATOR 8062 HTTP ${conn.responseCode}")
                }
                val body = BufferedReader(
                    InputStreamReader(conn.inputStream, Charsets.UTF_8), 8192
                ).use { it.readText() }
                val root = JSONObject(body)
                // A response without "providers" throws, which leads to the catalogue fallback in
                // the catch.
                val providers = root.optJSONObject("providers") ?: throw Exception("Missing providers")
                val webshare = providers.optJSONObject("WEBSHARE")
                val fastshare = providers.optJSONObject("FASTSHARE")
                // A provider is used only when its status is exactly "ok". Otherwise Webshare
                // keeps the catalogue files and FastShare stays null.
                if (webshare?.optString("status") == "ok") {
                    // A missing files array leaves webshareFiles as the catalogue files even when
                    // the status is ok.
                    val files = webshare.optJSONArray("files")
                    if (files != null) {
                        // Fall back to file_id where a file has no ident
                        for (i in 0 until files.length()) {
                            val file = files.optJSONObject(i) ?: continue
                            // The response array is edited in place. For example, {"file_id":"x1"}
                            // gains "ident":"x1".
                            if (file.optString("ident").isBlank()) {
                                file.put("ident", file.optString("file_id"))
                            }
                        }
                        webshareFiles = files
                    }
                }
                if (fastshare?.optString("status") == "ok") {
                    // This can still be null when an ok provider has no "files" key.
                    fastshareFiles = fastshare.optJSONArray("files")
                }
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            // Every failure resets both variables, so the chooser always receives the catalogue
            // files and a null FastShare list.
            webshareFiles = catalogueFiles
            fastshareFiles = null
        }
        // knownFiles always gets the original catalogue files, while webshareFiles may be the
        // server's array.
        activity.runOnUiThread(
            FileSearchTask(
                activity, title, catalogueFiles, imdbId, season, episode, year,
                webshareFiles, fastshareFiles
            )
        )
    }

    companion object {
        // Resolves sources for the title and hands the SKTonline ones to the picker
        @JvmStatic
        fun forSearch(imdbId: String, title: String, season: Int, episode: Int, year: Int, activity: BeltatorActivity, searchTask: BeltatorSearchTask): Runnable {
            return Runnable {
                val rawImdb = imdbId
                // A value such as "tt1234567", with 7 to 10 digits after "tt", is queried by IMDb
                // id. Any other value falls back to a title search.
                val isImdbId = Regex("tt\\d{7,10}").matches(rawImdb)
                try {
                    val query = if (isImdbId) {
                        "imdb=" + URLEncoder.encode(rawImdb, "UTF-8")
                    } else {
                        // Here a series needs both numbers positive, a stricter rule than in run.
                        val kind = if (season > 0 && episode > 0) "series" else "movie"
                        // A year outside 1900..2099, such as 0, leaves the year out of the query.
                        val yearParam = if (year in 1900..2099) "&year=$year" else ""
                        "title=" + URLEncoder.encode(title, "UTF-8") + "&kind=$kind$yearParam"
                    }
                    // Season and episode are added in both branches, but only when both are
                    // positive.
                    val seasonEpParam = if (season > 0 && episode > 0) "&season=$season&episode=$episode" else ""
                    val conn = URL(activity.resolverUrl + "/resolve?$query$seasonEpParam&full=1")
                        .openConnection() as HttpURLConnection
                    // The resolver gets longer limits than the other endpoints: 15 s to connect
                    // and 90 s to read.
                    conn.connectTimeout = 15000
                    conn.readTimeout = 90000
                    conn.requestMethod = "GET"
                    try {
                        if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                            throw IllegalStateException("HTTP ${conn.responseCode}")
                        }
                        val body = BufferedReader(
                            InputStreamReader(conn.inputStream, Charsets.UTF_8), 8192
                        ).use { it.readText() }
                        val sources = JSONObject(body).optJSONArray("sources") ?: JSONArray()
                        val sktSources = ArrayList<JSONObject>()
                        for (i in 0 until sources.length()) {
                            val source = sources.optJSONObject(i) ?: continue
                            val sourceUrl = source.optString("url")
                            // An unparsable URL gives an empty host, which matches neither rule
                            // below.
                            val host = try { URL(sourceUrl).host.lowercase(Locale.ROOT) } catch (e: Exception) { "" }
                            if (!sourceUrl.startsWith("https://")) continue
                            when {
                                host == URL(BeltatorActivity.SKTORRENT_URL).host -> sktSources.add(source)
                                // Numbered mirrors such as "online3.sktorrent.eu" match, but
                                // "online.sktorrent.eu" does not.
                                Regex("online[0-9]+\\.sktorrent\\.eu").matches(host) -> sktSources.add(source)
                                else -> {}
                            }
                        }
                        // The results are posted before the finally block disconnects. Success and
                        // failure pass different last arguments to ResultsUiTask.
                        activity.runOnUiThread(ResultsUiTask(activity, sktSources, title, searchTask, 1))
                    } finally {
                        conn.disconnect()
                    }
                } catch (exception: Exception) {
                    // Any failure, including a bad status, bad JSON or a bad SKTORRENT_URL, is
                    // handed to ResultsUiTask instead of being thrown.
                    activity.runOnUiThread(ResultsUiTask(activity, exception, title, searchTask, 2))
                }
            }
        }
    }
}
