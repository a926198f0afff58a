/*
 * Static helpers, exposed to Java through @JvmStatic, that read the encrypted session, build
 * playlist and EPG requests over HttpURLConnection, keep reminders and a Webshare login in
 * SharedPreferences, check a cached permission and style dialogs for focus navigation. Reminders
 * are stored as one JSON array string, so every change loads the whole list, edits it and writes
 * it back through loadTimers and saveTimers. The Webshare calls chain webshareCall and xmlValue:
 * loginForToken fetches a salt, hashes the password with md5Crypt, SHA-1 and MD5, and the token it
 * returns is then passed as wst to the search, link and login-check calls.
 */
package app.webshare

import account.Credentials
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText
import app.beltator.BeltatorUtils
import app.ui.Channel
import app.ui.ChannelPrefs
import app.ui.UnlockDialogShowListener
import app.ui.Program
import app.ui.ScheduleResult
import app.ui.Session
import app.ui.SwitchTimer
import app.ui.WebshareFile
import app.ui.decryptString
import app.ui.encryptString
import eu.belvavo.app.R
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's session, network, reminder and dialog-styling helpers. The Webshare API members sit
 * beside them.
 */
object WebshareUtils {

    /** The saved app session: prefs "session" s (base URL), u, p, each encrypted. */
    @JvmStatic
    fun loadSession(context: Context): Credentials {
        val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)
        // The arguments follow the order Credentials takes: base URL, user name, password.
        return Credentials(
            decryptString(context, prefs.getString("s", null)),
            decryptString(context, prefs.getString("u", null)),
            decryptString(context, prefs.getString("p", null))
        )
    }

    /** The panel's M3U playlist of the account. */
    @JvmStatic
    fun buildStreamUrl(context: Context, baseUrl: String, username: String, password: String): String =
        baseUrl.trim().trimEnd('/') + "/get.php?username=" + URLEncoder.encode(username, "UTF-8") +
            "&password=" + URLEncoder.encode(password, "UTF-8") + "&type=m3u_plus"

    /**
     * The User-Agent that fetchUrlBody sends, filled from Build.VERSION.RELEASE and Build.MODEL on
     * each call.
     */
    @JvmStatic
    fun deviceTag(): String = "BelvaVo (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"

    /** GET of a text body; any status outside 2xx is an error. */
    @JvmStatic
    fun fetchUrlBody(url: String): String {
        // Connecting gets 10 s and each read 20 s, so a stalled server ends in a timeout exception
        // instead of blocking the caller's thread.
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10000
            readTimeout = 20000
            setRequestProperty("User-Agent", deviceTag())
        }
        try {
            val code = connection.responseCode
            // A 404, for instance, throws IllegalStateException("HTTP 404") before any body is
            // read.
            if (code !in 200..299) throw IllegalStateException("HTTP $code")
            // The body is decoded as UTF-8 whatever charset the server declares, and use closes
            // the reader.
            return connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            // disconnect runs both on success and on every throw.
            connection.disconnect()
        }
    }

    @JvmStatic
    fun logError(error: Throwable) {
        // Only logs at warning level with the stack trace; nothing is rethrown.
        Log.w("BelvaVo", error)
    }

    /**
     * The playlist's EPG API: GET {base}?channels=<ids>&from=<ms>&to=<ms>, answered with
     * {"channels":[{"id","icon"}],"programs":[{"channel","start","stop","title","description","icon"}]}.
     */
    @JvmStatic
    fun fetchEpg(baseUrl: String, channelIds: List<String>, fromMs: Long, toMs: Long): ScheduleResult {
        // The ids are joined with commas and encoded as one value, so ids a and b become
        // channels=a%2Cb; the time bounds go out as raw epoch milliseconds.
        val json = JSONObject(fetchUrlBody(baseUrl.trim().trimEnd('/') + "?channels=" +
            URLEncoder.encode(channelIds.joinToString(","), "UTF-8") + "&from=$fromMs&to=$toMs"))
        val found = LinkedHashSet<String>()
        val icons = LinkedHashMap<String, String>()
        // A missing array counts as empty, but a channel without id, or a programme missing
        // channel, start, stop or title, throws JSONException and fails the whole call.
        val channels = json.optJSONArray("channels") ?: JSONArray()
        for (i in 0 until channels.length()) {
            val channel = channels.getJSONObject(i)
            // found keeps each returned id once, in answer order, including ids without an icon.
            found += channel.getString("id")
            val icon = channel.optString("icon")
            // optString gives an empty string for a missing icon, so only channels with a
            // non-blank icon enter icons.
            if (icon.isNotBlank()) icons[channel.getString("id")] = icon
        }
        val programs = ArrayList<Program>()
        val items = json.optJSONArray("programs") ?: JSONArray()
        for (i in 0 until items.length()) {
            val entry = items.getJSONObject(i)
            // A missing description becomes an empty string, while a blank icon becomes null.
            programs += Program(entry.getString("channel"), entry.getLong("start"), entry.getLong("stop"),
                entry.getString("title"), entry.optString("description"), entry.optString("icon").ifBlank { null })
        }
        return ScheduleResult(programs, found, icons)
    }

    // Reminders (switch timers): prefs "switch_timers", key "timers", a JSON array.
    @JvmStatic
    fun loadTimers(context: Context): List<SwitchTimer> {
        // With nothing saved, the default "[]" gives an empty list.
        val array = JSONArray(context.getSharedPreferences("switch_timers", Context.MODE_PRIVATE).getString("timers", "[]"))
        // A malformed entry throws JSONException; the result is sorted by start ascending whatever
        // the stored order.
        return (0 until array.length()).map { array.getJSONObject(it) }.map {
            SwitchTimer(it.getString("id"), it.getString("channelUrl"), it.getString("channelName"),
                it.getString("programTitle"), it.getLong("start"))
        }.sortedBy { it.start }
    }

    /**
     * Overwrites the whole array; apply writes to disk in the background, but a following
     * loadTimers in the same process already reads the new value from memory.
     */
    private fun saveTimers(context: Context, timers: List<SwitchTimer>) {
        val array = JSONArray()
        for (timer in timers) {
            array.put(JSONObject().put("id", timer.id).put("channelUrl", timer.channelUrl).put("channelName", timer.channelName)
                .put("programTitle", timer.programTitle).put("start", timer.start))
        }
        context.getSharedPreferences("switch_timers", Context.MODE_PRIVATE).edit().putString("timers", array.toString()).apply()
    }

    @JvmStatic
    fun addTimer(context: Context, channel: Channel, program: Program) {
        // The id joins channel URL and programme start, e.g. URL u and start 5000 give "u|5000",
        // so a channel holds at most one reminder per start time.
        val id = channel.url + "|" + program.start
        // A reminder with the same id is filtered out first, so adding twice replaces it instead
        // of duplicating it.
        saveTimers(context, loadTimers(context).filter { it.id != id } +
            SwitchTimer(id, channel.url, channel.name, program.title, program.start))
    }

    @JvmStatic
    fun removeTimerById(context: Context, id: String) {
        // An unknown id leaves the list unchanged but still rewrites it.
        saveTimers(context, loadTimers(context).filter { it.id != id })
    }

    /** Drops the reminders whose programme has already started. */
    @JvmStatic
    fun removeExpiredTimers(context: Context, nowMs: Long) {
        val timers = loadTimers(context)
        // The write is skipped when nothing started before nowMs; a programme starting exactly at
        // nowMs is kept.
        if (timers.any { it.start < nowMs }) saveTimers(context, timers.filter { it.start >= nowMs })
    }

    /**
     * Rebuilds the id the same way addTimer does, so both must keep one format.
     */
    @JvmStatic
    fun isTimerSet(context: Context, channel: Channel, program: Program): Boolean =
        loadTimers(context).any { it.id == channel.url + "|" + program.start }

    // The saved Webshare login: prefs "beltator_ws_private", key "secret", encrypted JSON.
    @JvmStatic
    fun saveCredentials(context: Context, username: String, token: String, password: String) {
        // The password is stored next to the token inside the one encrypted string.
        val json = JSONObject().put("username", username).put("token", token).put("password", password)
        context.getSharedPreferences("beltator_ws_private", Context.MODE_PRIVATE).edit()
            .putString("secret", encryptString(context, json.toString())).apply()
    }

    @JvmStatic
    fun loadSavedCredentials(context: Context): Session? {
        val raw = context.getSharedPreferences("beltator_ws_private", Context.MODE_PRIVATE).getString("secret", null)
        // A missing entry or any exception from decrypting or parsing turns into null through
        // runCatching.
        val json = runCatching { JSONObject(decryptString(context, raw)) }.getOrNull() ?: return null
        val username = json.optString("username")
        val token = json.optString("token")
        // A blank user name or token counts as no login, while the password may be empty.
        return if (username.isBlank() || token.isBlank()) null else Session(username, token, json.optString("password"))
    }

    /** Beltator permission, as the account status stored it (prefs "beltator_permission"), valid 7 days offline. */
    @JvmStatic
    fun hasValidPermission(context: Context): Boolean {
        val prefs = context.getSharedPreferences("beltator_permission", Context.MODE_PRIVATE)
        // Permission stored for another account key is rejected.
        if (prefs.getString("account", "") != BeltatorUtils.getAccountKey(context)) return false
        // Both confirmed and enabled must be true.
        if (!prefs.getBoolean("confirmed", false) || !prefs.getBoolean("enabled", false)) return false
        // 0 means no server success was ever recorded, which fails the check below.
        val last = context.getSharedPreferences("offline_grace", Context.MODE_PRIVATE).getLong("last_server_ok_ms", 0L)
        val offlineFor = System.currentTimeMillis() - last
        // offlineFor must lie in 0..604,800,000 ms (7 days); a clock now earlier than last gives a
        // negative value and fails too.
        return last > 0L && offlineFor >= 0 && offlineFor <= 7L * 24 * 60 * 60 * 1000
    }

    /** On a TV the layout is scaled to a 960 dp wide screen; elsewhere the context is kept. */
    @JvmStatic
    fun tvScaledContext(base: Context): Context {
        if (!BeltatorUtils.isTvDevice(base)) return base
        val config = Configuration(base.resources.configuration)
        // For example, 1920 px wide gives densityDpi 1920*160/960 = 320, so the width spans
        // exactly 960 dp.
        config.densityDpi = base.resources.displayMetrics.widthPixels * 160 / 960
        return base.createConfigurationContext(config)
    }

    /** Red rounded highlight for the focused row of a list, nothing otherwise. */
    @JvmStatic
    fun buildFocusSelector(cornerRadius: Float): Drawable {
        val focused = GradientDrawable()
        // A dark red fill, drawn only in the focused state.
        focused.setColor(Color.rgb(150, 0, 0))
        focused.cornerRadius = cornerRadius
        val selector = StateListDrawable()
        selector.addState(intArrayOf(android.R.attr.state_focused), focused)
        // The empty state set matches every state, so it has to be added last: StateListDrawable
        // uses the first entry that matches, and here that draws transparent.
        selector.addState(IntArray(0), ColorDrawable(0))
        return selector
    }

    /** A red frame over the view while it has focus. */
    @JvmStatic
    fun styleButtonFocus(view: View) {
        val density = view.resources.displayMetrics.density
        val frame = GradientDrawable()
        // A 3 dp stroke with 8 dp corners, turned into pixels by density, e.g. 9 px and 24 px at
        // density 3.
        frame.setStroke((3 * density).toInt(), Color.RED)
        frame.cornerRadius = 8 * density
        val selector = StateListDrawable()
        selector.addState(intArrayOf(android.R.attr.state_focused), frame)
        // Set as foreground so the view's own background stays; with no unfocused entry nothing is
        // drawn otherwise.
        view.foreground = selector
    }

    @JvmStatic
    fun styleDialogButtons(dialog: AlertDialog) {
        // Buttons only exist once the dialog is shown, which is why showStyledDialog calls this
        // after builder.show().
        for (which in intArrayOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL)) {
            dialog.getButton(which)?.let { styleButtonFocus(it) }
        }
    }

    @JvmStatic
    fun showStyledDialog(builder: AlertDialog.Builder): AlertDialog {
        // show creates and displays the dialog in one step, so its buttons can be styled right
        // after.
        val dialog = builder.show()
        styleDialogButtons(dialog)
        return dialog
    }

    /** Locks or unlocks a channel behind the parental PIN; onDone runs after the change. */
    @JvmStatic
    fun showEditDialog(activity: Activity, channel: Channel, onDone: () -> Unit) {
        // The dialog offers the opposite of the current state, and that flag is passed on as
        // confirmEmpty.
        val locking = !ChannelPrefs.isLocked(activity, channel)
        val input = EditText(activity).apply {
            // A digit keyboard with masked input for the PIN.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            hint = activity.getString(R.string.hint_pin)
            isSingleLine = true
        }
        val action = activity.getString(if (locking) R.string.parental_lock else R.string.parental_unlock)
        // The positive button gets a null listener here; UnlockDialogShowListener later replaces
        // its click handling, so ChannelLockListener and not the button decides about closing.
        val dialog = AlertDialog.Builder(activity)
            .setTitle(channel.name)
            .setView(input)
            .setNegativeButton(R.string.btn_cancel, null)
            .setPositiveButton(action, null)
            .create()
        // The listener has to be set before show, because onShow fires during it.
        dialog.setOnShowListener(UnlockDialogShowListener(onDone, activity, dialog, input, channel, locking))
        dialog.show()
        input.requestFocus()
    }

    // ---- Webshare API: login for a token, login check, search, file link ----

    /** The Webshare API base; the setting points it at a stand-in. */
    private val webshareApi: String get() = System.getProperty("belvavo.webshare.url", "https://webshare.cz/api")!!

    /** POSTs the form to the API call and returns the XML answer; a status other than OK throws its message. */
    private fun webshareCall(call: String, form: Map<String, String>): String {
        // The call name gets a trailing slash, e.g. salt becomes {base}/salt/.
        val connection = (URL("$webshareApi/$call/").openConnection() as HttpURLConnection).apply {
            connectTimeout = 10000
            readTimeout = 20000
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Accept", "text/xml; charset=UTF-8")
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
        }
        try {
            // Values are URL-encoded, keys are written as they are; writing the body before
            // reading responseCode sends the POST.
            connection.outputStream.use { out ->
                out.write(form.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }.toByteArray())
            }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw Exception("Webshare HTTP ${connection.responseCode}")
            val xml = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            // A status other than OK throws its message, or the status itself when the message is
            // blank, e.g. status FATAL without message gives "Webshare: FATAL".
            if (xmlValue(xml, "status") != "OK") throw Exception(xmlValue(xml, "message").ifBlank { "Webshare: " + xmlValue(xml, "status") })
            return xml
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Takes only the first match, non-greedy and across newlines, and unescapes &amp; last so
     * "&amp;lt;" becomes "&lt;", not "<". A missing tag gives an empty string.
     */
    private fun xmlValue(xml: String, tag: String): String =
        Regex("<$tag>(.*?)</$tag>", RegexOption.DOT_MATCHES_ALL).find(xml)?.groupValues?.get(1)?.replace("&lt;", "<")
            ?.replace("&gt;", ">")?.replace("&quot;", "\"")?.replace("&apos;", "'")?.replace("&amp;", "&") ?: ""

    /**
     * Each digest byte becomes two lowercase hex digits, so MD5 gives 32 characters and SHA-1
     * gives 40.
     */
    private fun hex(algorithm: String, data: ByteArray): String =
        MessageDigest.getInstance(algorithm).digest(data).joinToString("") { "%02x".format(it) }

    /** MD5-crypt ("$1$salt$hash"), which the Webshare login hashes the password with. */
    private fun md5Crypt(password: String, rawSalt: String): String {
        val pw = password.toByteArray()
        // Takes a bare salt or one in $1$salt$ form, and uses at most 8 characters of it.
        val salt = rawSalt.removePrefix("$1$").substringBefore('$').take(8)
        val md5 = { MessageDigest.getInstance("MD5") }
        // alt is MD5 of password, salt and password again, and pads the main digest below.
        val alt = md5().run { update(pw); update(salt.toByteArray()); update(pw); digest() }
        val ctx = md5()
        ctx.update(pw)
        ctx.update("$1$".toByteArray())
        ctx.update(salt.toByteArray())
        var left = pw.size
        // Adds alt in chunks of up to 16 bytes until the password length is covered, e.g. a
        // 20-byte password adds 16 and then 4 bytes.
        while (left > 0) {
            ctx.update(alt, 0, minOf(left, 16))
            left -= 16
        }
        var i = pw.size
        // Walks the bits of the password length: a 1 bit adds a zero byte and a 0 bit the first
        // password byte, so length 5 (binary 101) adds zero, pw[0], zero.
        while (i != 0) {
            if (i and 1 != 0) ctx.update(0.toByte()) else ctx.update(pw[0])
            i = i ushr 1
        }
        var result = ctx.digest()
        // The 1000 rounds choose password or previous digest by parity, add salt when the round is
        // not a multiple of 3 and the password when it is not a multiple of 7.
        for (round in 0 until 1000) {
            val next = md5()
            if (round and 1 != 0) next.update(pw) else next.update(result)
            if (round % 3 != 0) next.update(salt.toByteArray())
            if (round % 7 != 0) next.update(pw)
            if (round and 1 != 0) next.update(result) else next.update(pw)
            result = next.digest()
        }
        // Characters are emitted low 6 bits first.
        val chars = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
        val out = StringBuilder("$1$").append(salt).append('$')
        fun to64(value: Int, count: Int) {
            var v = value
            repeat(count) { out.append(chars[v and 0x3f]); v = v ushr 6 }
        }
        fun b(index: Int) = result[index].toInt() and 0xff
        // Digest bytes are regrouped in this fixed order, three bytes into four characters, then
        // byte 11 alone into two, giving 22 characters after $1$salt$.
        for ((a, c, d) in listOf(Triple(0, 6, 12), Triple(1, 7, 13), Triple(2, 8, 14), Triple(3, 9, 15), Triple(4, 10, 5))) {
            to64((b(a) shl 16) or (b(c) shl 8) or b(d), 4)
        }
        to64(b(11), 2)
        return out.toString()
    }

    /** Logs in to Webshare and returns the session token (wst). */
    @JvmStatic
    fun loginForToken(context: Context, username: String, password: String): String {
        // The salt call must come first, because its salt feeds the hash.
        val salt = xmlValue(webshareCall("salt", mapOf("username_or_email" to username)), "salt")
        // The password field carries the SHA-1 hex of the crypt string, not the plain password.
        val hash = hex("SHA-1", md5Crypt(password, salt).toByteArray())
        // digest is the MD5 hex of "user:Webshare:hash".
        val digest = hex("MD5", "$username:Webshare:$hash".toByteArray())
        val token = xmlValue(webshareCall("login", mapOf("username_or_email" to username, "password" to hash,
            "digest" to digest, "keep_logged_in" to "1")), "token")
        // A login that answers OK without a token still fails.
        if (token.isBlank()) throw Exception("Webshare: no token")
        return token
    }

    /** Whether the saved token still opens the account. */
    @JvmStatic
    fun isLoginValid(context: Context, session: Session): Boolean =
        runCatching { webshareCall("user_data", mapOf("wst" to session.token)) }.isSuccess

    /** Video files whose names match the query. */
    @JvmStatic
    fun searchFiles(query: String, token: String): List<WebshareFile> {
        // Asks for up to 100 video results from offset 0 with an empty sort.
        val xml = webshareCall("search", mapOf("what" to query, "category" to "video", "sort" to "", "limit" to "100",
            "offset" to "0", "wst" to token))
        // Each file element is read on its own; a missing or non-numeric size becomes 0, and
        // entries without an ident are dropped.
        return Regex("<file>(.*?)</file>", RegexOption.DOT_MATCHES_ALL).findAll(xml).map {
            val file = it.groupValues[1]
            WebshareFile(xmlValue(file, "ident"), xmlValue(file, "name"), xmlValue(file, "size").toLongOrNull() ?: 0L)
        }.filter { it.ident.isNotBlank() }.toList()
    }

    /** The direct download link of a file. */
    @JvmStatic
    fun getFileLink(ident: String, token: String): String {
        // Callers get either a non-blank link or an exception.
        val link = xmlValue(webshareCall("file_link", mapOf("ident" to ident, "wst" to token)), "link")
        if (link.isBlank()) throw Exception("Webshare: no link")
        return link
    }
}
