/*
 * Acts as a process-wide singleton that ties together local program-guide storage, device
 * identity, account checks against a remote endpoint, the on-disk playlist cache and app
 * self-update downloads. The guide database helper is created lazily once and shared by
 * saveEpgPrograms and queryPrograms. queryPrograms depends on appContext, which is set only when
 * getDatabaseHelper runs, so until then it returns an empty list. Session start, ping and stop all
 * go through authenticate, which sends the stable device id, device name and platform tag with
 * each request. Updating the app takes three calls in order: fetchLatestApkUrl, then downloadApk,
 * then installApk.
 */
package app.ui

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import androidx.core.content.FileProvider
import app.beltator.BeltatorUtils
import app.db.ProgramWriter
import app.webshare.WebshareUtils
import eu.belvavo.app.R
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.HashSet
import java.util.Locale
import java.util.UUID
import org.json.JSONObject

object PlaylistService {
    /**
     * Set as a side effect of getDatabaseHelper. queryPrograms reads it and returns an empty list
     * while it is still null.
     */
    @JvmField
    @Volatile
    var appContext: Context? = null

    /**
     * Double-checked lazy singleton: the volatile read lets later callers skip the lock once the
     * helper exists.
     */
    @Volatile
    var databaseHelper: EpgDatabaseHelper? = null

    /**
     * The unmodified source playlist most recently stored by updatePlaylist.
     */
    var currentPlaylist: Playlist? = null

    /**
     * The playlist updatePlaylist last returned, possibly a VLC-forced copy. It is kept so the
     * method can recognise its own output when that is passed back in.
     */
    var lastPlaylist: Playlist? = null

    @JvmStatic
    fun getDatabaseHelper(context: Context): EpgDatabaseHelper {
        // Refreshed on every call, so the application context is captured even when the helper
        // already exists.
        appContext = context.applicationContext
        databaseHelper?.let { return it }
        // Checks again inside the lock, so two threads that both pass the fast path still create
        // only one helper.
        return synchronized(this) {
            databaseHelper ?: EpgDatabaseHelper(context.applicationContext, "epg_programs.db", null, 1, 1).also {
                databaseHelper = it
            }
        }
    }

    /**
     * Returns an id that stays fixed once saved: the first call derives and stores it, and every
     * later call returns the stored value. Synchronized so concurrent first calls cannot generate
     * and store two different ids.
     */
    @JvmStatic
    @Synchronized
    fun getDeviceId(context: Context): String {
        val prefs = context.applicationContext.getSharedPreferences("itv_device_identity", Context.MODE_PRIVATE)
        prefs.getString("stable_device_id_v1", null)?.takeIf { it.isNotBlank() }?.let { return it }
        // A missing or blank system id falls through to a random UUID, which persists only through
        // the saved preference.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)?.trim()?.takeIf { it.isNotEmpty() }
        val generated = if (androidId != null) {
            // Hashes a fixed prefix plus the system id, so the same device gets the same id again
            // after the preference is cleared. The 64 hex digits are cut to 32, giving "ITV-"
            // followed by 32 uppercase hex characters.
            val digest = MessageDigest.getInstance("SHA-256")
                .digest("com.exampleplayer.app|$androidId".toByteArray(StandardCharsets.UTF_8))
            "ITV-" + digest.joinToString("") { "%02X".format(it) }.take(32)
        } else {
            "ITV-" + UUID.randomUUID().toString().replace("-", "").uppercase(Locale.ROOT)
        }
        // Uses commit rather than apply, so a failed write surfaces here instead of handing out an
        // id that would change on the next launch.
        if (!prefs.edit().putString("stable_device_id_v1", generated).commit()) {
            throw IllegalStateException("Device ID could not be saved")
        }
        return generated
    }

    /**
     * Joins manufacturer and model and drops blank parts, so manufacturer X with a blank model
     * gives just X. The result is capped at 128 characters, with a fixed fallback when both parts
     * are blank.
     */
    fun Context.deviceName(): String {
        val manufacturer = Build.MANUFACTURER?.trim().orEmpty()
        val model = Build.MODEL?.trim().orEmpty()
        return listOf(manufacturer, model)
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .take(128)
            .ifBlank { "Android zariadenie" }
    }

    /**
     * Checked in order: an amazon manufacturer wins outright, then any leanback or television
     * feature, then the current UI mode. Anything else is plain android.
     */
    fun Context.platformName(): String {
        val manufacturer = Build.MANUFACTURER?.lowercase(Locale.ROOT).orEmpty()
        if ("amazon" in manufacturer) return "fire_tv"
        val hasLeanback = packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
            packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK_ONLY) ||
            packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
        // The safe cast turns a missing service into null, which leaves the decision to the
        // feature checks.
        val uiMode = getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        val hasTelevisionMode = uiMode?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        return if (hasLeanback || hasTelevisionMode) "android_tv" else "android"
    }

    /**
     * Writes all programs and prunes the table in one transaction, so readers never see a
     * half-applied batch. If any write throws, endTransaction runs without success and the whole
     * batch rolls back. An empty list returns before touching the database, so pruning happens
     * only alongside a write.
     */
    @JvmStatic
    @Synchronized
    fun saveEpgPrograms(context: Context, programs: List<Program>) {
        if (programs.isEmpty()) return
        val db = getDatabaseHelper(context).writableDatabase
        db.beginTransaction()
        try {
            val writer = ProgramWriter(db)
            programs.forEach { program ->
                writer.write(program)
            }
            val now = System.currentTimeMillis()
            // Keeps programs that end within the past 15 days and start within the next 7. A
            // program that stopped 16 days ago or starts 8 days ahead is deleted, even one written
            // just above.
            val oldestMs = now - 15L * 24 * 60 * 60 * 1000
            val newestMs = now + 7L * 24 * 60 * 60 * 1000
            db.delete("programs", "stop_ms < ? OR start_ms > ?", arrayOf(oldestMs.toString(), newestMs.toString()))
            // Must be the last step inside the try block; without it endTransaction rolls back
            // every write.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Returns programs for the given channels, sorted by start time. A non-null includeCurrentMs
     * takes precedence and the two range bounds are ignored. Otherwise each non-null bound filters
     * on its own, keeping programs that overlap the window.
     */
    @JvmStatic
    fun queryPrograms(
        channelIds: Set<String>,
        startFromMs: Long?,
        startUntilMs: Long?,
        includeCurrentMs: Long?
    ): List<Program> {
        val context = appContext ?: return emptyList()
        // Also needed because an empty "IN ()" list is not valid SQL.
        if (channelIds.isEmpty()) return emptyList()
        // One placeholder per id, so three ids give "?,?,?".
        val ids = channelIds.joinToString(",") { "?" }
        val args = mutableListOf<String>()
        // Channel ids must come first in args, because their placeholders come before the time
        // conditions in the clause.
        args += channelIds
        val where = buildString {
            append("channel_id IN (")
            append(ids)
            append(")")
            if (includeCurrentMs != null) {
                // Matches start <= t < stop, so a program from 10:00 to 11:00 matches at 10:00 but
                // not at 11:00.
                append(" AND start_ms<=? AND stop_ms>?")
                args += includeCurrentMs.toString()
                args += includeCurrentMs.toString()
            } else {
                if (startFromMs != null) {
                    // A program that ends after the window start and begins before the window end
                    // is kept, even if it lies only partly inside.
                    append(" AND stop_ms>?")
                    args += startFromMs.toString()
                }
                if (startUntilMs != null) {
                    append(" AND start_ms<?")
                    args += startUntilMs.toString()
                }
            }
        }
        val programs = mutableListOf<Program>()
        val db = getDatabaseHelper(context).readableDatabase
        db.query("programs", arrayOf("channel_id", "start_ms", "stop_ms", "title", "icon_url"), where, args.toTypedArray(), null, null, "start_ms ASC").use { cursor ->
            while (cursor.moveToNext()) {
                // The fifth constructor argument is always empty here because that value is not
                // among the selected columns.
                programs += Program(
                    cursor.getString(0),
                    cursor.getLong(1),
                    cursor.getLong(2),
                    cursor.getString(3),
                    "",
                    if (cursor.isNull(4)) null else cursor.getString(4)
                )
            }
        }
        // Drops rows that repeat the same channel, start, stop and title, keeping whichever row
        // the cursor returned first, even if the icon differs.
        val seen = HashSet<List<Any>>()
        return programs.filter { seen.add(listOf(it.channelId, it.start, it.stop, it.title)) }
    }

    /**
     * Performs a blocking HTTP request that puts every parameter in the query string, and maps the
     * JSON reply to a CheckResult. Network and JSON parse failures reach the caller as exceptions.
     * A blank sessionId or channelId is left out of the request entirely.
     */
    @JvmStatic
    @JvmOverloads
    fun authenticate(
        context: Context,
        baseUrl: String,
        username: String,
        password: String,
        action: String,
        sessionId: String = "",
        channelId: String = ""
    ): CheckResult {
        // Trailing slashes are stripped before the fixed path is appended, so a base with or
        // without a trailing slash yields the same URL. The millisecond timestamp at the end makes
        // each URL unique, so caches along the way do not reuse an earlier reply.
        val apiUrl = baseUrl.trim().trimEnd('/') +
            String(
                intArrayOf(66, 29, 1, 12, 20, 8, 31, 50, 12, 29, 4, 67, 29, 5, 29)
                    .map { (it xor 0x6D).toByte() }.toByteArray(), StandardCharsets.UTF_8
            ) +
            "?username=${urlEncode(username)}" +
            "&password=${urlEncode(password)}" +
            "&action=${urlEncode(action)}" +
            "&device_id=${urlEncode(getDeviceId(context))}" +
            "&device_name=${urlEncode(context.deviceName())}" +
            "&platform=${urlEncode(context.platformName())}" +
            (if (sessionId.isBlank()) "" else "&session_id=${urlEncode(sessionId)}") +
            (if (channelId.isBlank()) "" else "&channel_id=${urlEncode(channelId)}") +
            "&_t=${System.currentTimeMillis()}"
        // A leading byte-order mark is removed before parsing, because JSONObject would otherwise
        // reject the body.
        val json = JSONObject(WebshareUtils.fetchUrlBody(apiUrl).trim().removePrefix("\uFEFF").trim())
        // Accepts ok as a boolean, any non-zero number, or the strings "true" (any case) or "1". A
        // missing or null value, or any other type, counts as denied.
        val allowed = if (json.has("ok") && !json.isNull("ok")) {
            when (val okValue = json.opt("ok")) {
                is Boolean -> okValue
                is Number -> okValue.toInt() != 0
                is String -> okValue.trim().equals("true", ignoreCase = true) || okValue.trim() == "1"
                else -> false
            }
        } else {
            false
        }
        // Reads reason first, then error, then falls back to empty.
        var reason = json.optString("reason", json.optString("error", "")).trim()
        // Only a denial without an explanation consults user_info, to tell failed credentials
        // apart from a malformed reply.
        if (!allowed && reason.isBlank()) {
            val userInfo = json.optJSONObject("user_info")
            if (userInfo != null) {
                // A numeric string counts as true when non-zero, so "0" is false and "2" is true;
                // any other string is true only if it is "true". The ok check above handles
                // strings differently, where "2" counts as false. A missing auth key falls to
                // else, so it also reports auth_failed.
                val authOk = when (val authValue = userInfo.opt("auth")) {
                    is Boolean -> authValue
                    is Number -> authValue.toInt() != 0
                    is String -> authValue.trim().toIntOrNull()?.let { it != 0 }
                        ?: authValue.equals("true", ignoreCase = true)
                    else -> false
                }
                if (!authOk) {
                    reason = "auth_failed"
                }
            }
        }
        // A denied result always carries a non-blank reason; an allowed result may keep a blank
        // one.
        val finalReason = if (!allowed && reason.isBlank()) "invalid_response" else reason
        // active defaults to 0; max falls back to max_devices, then to 0.
        return CheckResult(
            allowed,
            finalReason,
            json.optInt("active", 0),
            json.optInt("max", json.optInt("max_devices", 0))
        )
    }

    /**
     * Uses the saved account credentials and sends both ids, so the server learns which channel
     * the session started on.
     */
    @JvmStatic
    fun sendSessionStart(context: Context, sessionId: String, channelId: String): CheckResult {
        val session = WebshareUtils.loadSession(context)
        return authenticate(context, session.baseUrl, session.username, session.password, "session_start", sessionId, channelId)
    }

    /**
     * Leaves out the channel id, relying on the blank default to drop it from the request.
     */
    @JvmStatic
    fun sendSessionPing(context: Context, sessionId: String): CheckResult {
        val session = WebshareUtils.loadSession(context)
        return authenticate(context, session.baseUrl, session.username, session.password, "session_ping", sessionId)
    }

    /**
     * The server's answer is discarded, but network and parse exceptions still reach the caller.
     */
    @JvmStatic
    fun sendSessionStop(context: Context, sessionId: String) {
        val session = WebshareUtils.loadSession(context)
        authenticate(context, session.baseUrl, session.username, session.password, "session_stop", sessionId)
    }

    /**
     * Returns lowercase hex of the UTF-8 bytes, always 64 characters long. Used as the fingerprint
     * of the playlist cache.
     */
    @JvmStatic
    fun sha256Hex(value: String): String =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray(StandardCharsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    /**
     * Uses form encoding, so spaces become "+" rather than "%20".
     */
    fun urlEncode(value: String): String = URLEncoder.encode(value, "UTF-8")

    /**
     * When given back the exact object it last returned (by identity, not equality), it starts
     * again from the stored source playlist. This lets a later call with forceVlc false restore
     * the original players. Synchronized because it reads and writes both shared fields as a pair.
     */
    @JvmStatic
    @Synchronized
    fun updatePlaylist(incoming: Playlist, forceVlc: Boolean): Playlist {
        // Falls back to incoming when no source has been stored yet.
        val current = if (incoming === lastPlaylist) currentPlaylist ?: incoming else incoming
        currentPlaylist = current
        val result = if (forceVlc) {
            // Channels already set to vlc (any case) stay the same object; the rest are replaced
            // by VLC copies. The epg URLs pass through unchanged.
            Playlist(current.channels.map { channel ->
                if (channel.player.equals("vlc", true)) channel else Channel.withVlcPlayer(channel)
            }, current.epgUrls)
        } else {
            current
        }
        lastPlaylist = result
        return result
    }

    @JvmField
    @Volatile var cachedHelper: EpgDatabaseHelper? = null

    /**
     * Returns null both when no cache exists and when parsing throws, so callers cannot tell these
     * cases apart.
     */
    @JvmStatic
    fun loadCachedPlaylist(context: Context): Playlist? =
        readCachedPlaylist(context)?.let { text ->
            runCatching { text.reader().buffered().use { M3uParser.parseReader(it) } }.getOrNull()
        }

    @JvmStatic
    fun readCachedPlaylist(context: Context): String? {
        // Najprv skus sifrovany subor.
        val enc = runCatching {
            context.openFileInput("last_playlist.m3u.enc").use { it.readBytes() }
        }.getOrNull()
        // If the encrypted file exists but cannot be decrypted, null is returned and the plain
        // file is never read.
        if (enc != null) {
            return runCatching {
                val plain = decrypt(context, enc)
                String(plain, StandardCharsets.UTF_8)
            }.getOrNull()
        }
        // Fallback: nesifrovany subor. Precitaj a hned zapis sifrovane.
        val plain = runCatching {
            context.openFileInput("last_playlist.m3u").use { it.bufferedReader().readText() }
        }.getOrNull()
        // The plain text is returned even if this re-save fails, because savePlaylistCache
        // swallows its own errors.
        if (plain != null) {
            savePlaylistCache(context, plain) // aj vymaze nesifrovany subor po zapise
        }
        return plain
    }

    /**
     * runCatching swallows every failure. The steps run in order, so if encryption or the write
     * throws, the plain file is not deleted and no new hash is stored.
     */
    @JvmStatic
    fun savePlaylistCache(context: Context, text: String) {
        runCatching {
            val encrypted = encryptBytes(context, text.toByteArray(StandardCharsets.UTF_8))
            context.openFileOutput("last_playlist.m3u.enc", Context.MODE_PRIVATE).use { it.write(encrypted) }
            // Vymaz pripadny nesifrovany subor.
            context.deleteFile("last_playlist.m3u")
            // apply writes in the background. The stored hash covers the plain text, not the
            // encrypted bytes.
            context.getSharedPreferences("playlist_cache_meta", Context.MODE_PRIVATE)
                .edit().putString("sha256", sha256Hex(text)).apply()
        }
    }

    @JvmStatic
    fun recordPlaylistCheck(context: Context) {
        // Stores only the time of the check, separately from the content hash written on save.
        context.getSharedPreferences("playlist_cache_meta", Context.MODE_PRIVATE)
            .edit().putLong("last_check_ms", System.currentTimeMillis()).apply()
    }

    /**
     * Blocking download that first clears earlier files in the updates folder, streams into a
     * .part file and only then moves it to the final name. Throws on a non-2xx status, an empty
     * body or too little free space. The connection is disconnected on every path.
     */
    @JvmStatic
    fun downloadApk(activity: Activity, url: String, progressUpdater: ProgressUpdater): File {
        val dir = File(activity.cacheDir, "updates").apply { mkdirs() }
        dir.listFiles()?.forEach { old ->
            runCatching { old.delete() }
        }
        val apk = File(dir, "BelvaVo-update.apk")
        val part = File(dir, "BelvaVo-update.apk.part")
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15000
            readTimeout = 60000
            instanceFollowRedirects = true
            useCaches = false
            setRequestProperty(
                "User-Agent",
                WebshareUtils.deviceTag()
            )
            setRequestProperty("Accept", "application/vnd.android.package-archive, application/octet-stream, */*")
            setRequestProperty("Cache-Control", "no-cache, no-store")
            setRequestProperty("Pragma", "no-cache")
        }
        try {
            val responseCode = connection.responseCode
            if (responseCode !in 200..299) throw IllegalStateException("HTTP $responseCode")
            val expectedBytes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connection.contentLengthLong
            } else {
                connection.contentLength.toLong()
            }
            val requiredHeadroom = 100L * 1024L * 1024L
            // Needs twice the expected size plus 100 MiB, so a 40 MiB file needs 180 MiB free.
            // When the length is unknown (-1 or 0), a flat 300 MiB is required.
            val requiredFreeBytes = if (expectedBytes > 0) expectedBytes * 2L + requiredHeadroom else 300L * 1024L * 1024L
            if (StatFs(dir.absolutePath).availableBytes < requiredFreeBytes) {
                throw StorageFullException()
            }
            var downloaded = 0L
            var lastProgressAt = 0L
            val startedAt = SystemClock.elapsedRealtime()
            connection.inputStream.use { input ->
                part.outputStream().buffered().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val count = input.read(buffer)
                        if (count < 0) {
                            // elapsed is at least 1 ms, so the rate never divides by zero. This
                            // final call reports the full total even if the last throttled update
                            // was skipped.
                            val elapsed = (SystemClock.elapsedRealtime() - startedAt).coerceAtLeast(1L)
                            progressUpdater.onProgress(downloaded, expectedBytes, downloaded * 1000L / elapsed)
                            break
                        }
                        output.write(buffer, 0, count)
                        downloaded += count
                        val now = SystemClock.elapsedRealtime()
                        // Limits progress callbacks to at most one per 250 ms.
                        if (now - lastProgressAt >= 250L) {
                            val elapsed = (now - startedAt).coerceAtLeast(1L)
                            progressUpdater.onProgress(downloaded, expectedBytes, downloaded * 1000L / elapsed)
                            lastProgressAt = now
                        }
                        // True only on the read that crossed a multiple of 8 MiB, because the
                        // remainder past that boundary is smaller than the bytes just read. For
                        // example, with 8192-byte reads, reaching exactly 8388608 gives a
                        // remainder of 0, which is less than 8192.
                        if (downloaded % (8L * 1024L * 1024L) < count) {
                            val remainingEstimate = if (expectedBytes > downloaded) expectedBytes - downloaded else 0L
                            // With 40 MiB expected and 8 MiB downloaded, this needs 32 + 40 + 100
                            // = 172 MiB free. When the length is unknown, the bytes downloaded so
                            // far stand in for the full size.
                            val nextRequired = remainingEstimate + (if (expectedBytes > 0) expectedBytes else downloaded) + requiredHeadroom
                            if (StatFs(dir.absolutePath).availableBytes < nextRequired) {
                                throw StorageFullException()
                            }
                        }
                    }
                }
            }
            if (part.length() <= 0L) throw IllegalStateException("Prázdny APK")
            // copyTo without overwrite throws if the target exists, so the old file is removed
            // first.
            if (apk.exists()) apk.delete()
            if (!part.renameTo(apk)) {
                part.copyTo(apk)
                part.delete()
            }
        } finally {
            connection.disconnect()
        }
        return apk
    }

    /**
     * Passes the file to the system installer through a content URI from the app's FileProvider
     * authority. The read-permission flag lets the installer open that URI. A failed launch is
     * shown to the user as a toast instead of being thrown.
     */
    @JvmStatic
    fun installApk(activity: Activity, file: File) {
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            BeltatorUtils.makeStyledToast(activity, activity.getString(R.string.update_install_failed), android.widget.Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns the trimmed apkUrl field of a JSON reply. Throws on a non-2xx status, invalid JSON
     * or a blank value.
     */
    @JvmStatic
    fun fetchLatestApkUrl(): String {
        val requestUrl = String(
            intArrayOf(
                0x05, 0x19, 0x19, 0x1D, 0x1E, 0x57, 0x42, 0x42, 0x1A, 0x08, 0x0F, 0x19,
                0x1B, 0x43, 0x0C, 0x19, 0x05, 0x43, 0x0E, 0x15, 0x42, 0x0C, 0x1D, 0x1D,
                0x42, 0x1B, 0x08, 0x1F, 0x1E, 0x04, 0x02, 0x03, 0x43, 0x07, 0x1E, 0x02, 0x03
            ).map { (it xor 0x6D).toByte() }.toByteArray(), StandardCharsets.UTF_8
        ).replace(Regex("""version\.json(?=([?#].*)?$)"""), "version.json") + "?t=${System.currentTimeMillis()}"
        // When set, a JVM system property replaces the built URL entirely, including its
        // timestamp.
        val connection = (URL(System.getProperty("belvavo.update.url") ?: requestUrl).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10000
            readTimeout = 10000
            instanceFollowRedirects = true
            useCaches = false
            setRequestProperty("User-Agent", WebshareUtils.deviceTag())
            setRequestProperty("Accept", "application/json, text/plain, */*")
            setRequestProperty("Cache-Control", "no-cache, no-store")
            setRequestProperty("Pragma", "no-cache")
        }
        try {
            val responseCode = connection.responseCode
            if (responseCode !in 200..299) throw IllegalStateException("HTTP $responseCode")
            // Strips a leading byte-order mark before parsing, as authenticate does.
            return connection.inputStream.bufferedReader(StandardCharsets.UTF_8).use { it.readText().trim().removePrefix("\uFEFF").trim() }
                .let { JSONObject(it).optString("apkUrl", "").trim() }
                .ifBlank { throw IllegalStateException("Chýba apkUrl") }
        } finally {
            connection.disconnect()
        }
    }

}
