/*
 * Collects static helpers for the app in one object: favorite folders kept as encrypted JSON in
 * shared preferences, catch-up archive URLs, account and feature checks against the session's
 * server, keystore-backed FastShare credentials with login and search, a PIN dialog for locked
 * channels, and small drawable, array and file utilities. Folder helpers each run load, change,
 * save through loadFolders and saveFolders, so every call rereads preferences and no folder cache
 * is held. checkAccountStatus writes the account key, permission flags and last-server-ok time
 * that hasVideotekaPermission later checks. The object keeps shared mutable state in
 * unlockedChannel and in the cached layout-direction reflection handles.
 */
package app.beltator

import app.ui.Account
import app.ui.Channel
import app.ui.ChannelPrefs
import app.ui.UnlockDialogShowListener
import app.ui.KeyStoreSpecs
import app.ui.PlaylistService
import app.ui.PlaylistService.deviceName
import app.ui.PlaylistService.platformName
import app.ui.Program
import app.ui.SubscriptionStatus
import app.ui.FastShareFile
import app.ui.decryptString
import app.ui.encryptString
import app.ui.isEncrypted
import android.app.Activity
import android.app.AlertDialog
import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.os.StrictMode
import android.text.InputType
import android.util.Base64
import android.view.Display
import android.view.Gravity
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Method
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.security.KeyStore
import java.util.Collections
import java.util.Locale
import java.util.regex.Pattern
import java.util.zip.Inflater
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import app.webshare.WebshareUtils.fetchUrlBody
import app.webshare.WebshareUtils.loadSession
import app.webshare.WebshareUtils.logError
import eu.belvavo.app.R
import org.json.JSONArray
import org.json.JSONObject

object BeltatorUtils {

    /**
     * Compared with a channel's group in requestChannelUnlock to skip the PIN for an
     * already-unlocked XXX group. This object only ever clears it, to null, when an unlocked
     * channel is opened. The comparison is case-sensitive.
     */
    @JvmField
    var unlockedChannel: String? = null

    /**
     * Reflection handles for the Drawable layout-direction accessors below API 23. Each Checked
     * flag makes its lookup run at most once. A handle set back to null after a failed invoke
     * makes later calls go straight to the fallback result.
     */
    private var setLayoutDirectionMethod: Method? = null
    private var setLayoutDirectionChecked = false
    private var getLayoutDirectionMethod: Method? = null
    private var getLayoutDirectionChecked = false

    /**
     * From API 23 the public getter is used. Below that, the hidden method is looked up once. The
     * result is 0 when the method is missing or its invoke fails, and a failure also clears the
     * handle so no later call retries it.
     */
    @JvmStatic
    fun getDrawableLayoutDirection(drawable: Drawable): Int {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            return drawable.layoutDirection
        }
        if (!getLayoutDirectionChecked) {
            try {
                getLayoutDirectionMethod = Drawable::class.java.getDeclaredMethod("getLayoutDirection")
                getLayoutDirectionMethod?.setAccessible(true)
            } catch (e: NoSuchMethodException) { }
            getLayoutDirectionChecked = true
        }
        val method = getLayoutDirectionMethod ?: return 0
        return try {
            method.invoke(drawable) as Int
        } catch (e: Exception) {
            getLayoutDirectionMethod = null
            0
        }
    }

    /**
     * Builds the name prefix from process and thread ids, so parallel callers use different names.
     * It then tries suffixes 0 to 99, for example ".font1234-1240-0", then "-1", and so on. It
     * returns the first file it actually creates. It returns null if there is no cache dir or if
     * all 100 attempts fail.
     */
    @JvmStatic
    fun createTempFontFile(context: Context): File? {
        val cacheDir = context.cacheDir ?: return null
        val baseName = ".font${Process.myPid()}-${Process.myTid()}-"
        for (i in 0..99) {
            val tempFile = File(cacheDir, baseName + i)
            try {
                // createNewFile returns false when the name is already taken, and an IOException
                // is swallowed too; both cases move on to the next suffix.
                if (tempFile.createNewFile()) return tempFile
            } catch (e: IOException) { }
        }
        return null
    }

    /**
     * TV devices count as having no touchscreen even when they declare the feature.
     */
    @JvmStatic
    fun hasTouchscreen(context: Context): Boolean {
        if (isTvDevice(context)) return false
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
    }

    /**
     * XORs the high 32 bits into the low 32 bits before truncating. For example, 0x1_0000_0002
     * becomes 0x1_0000_0003, then 3.
     */
    @JvmStatic
    fun hashLong(value: Long): Int = (value xor (value ushr 32)).toInt()

    /**
     * True only from API 26, when the default display reports HDR and lists Dolby Vision among its
     * types. An HDR display without Dolby Vision gives false.
     */
    @JvmStatic
    fun isHdrSupported(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < 26) return false
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager?
        val display = displayManager?.getDisplay(Display.DEFAULT_DISPLAY) ?: return false
        if (!display.isHdr) return false
        val types = display.hdrCapabilities.supportedHdrTypes
        return Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION in types
    }

    /**
     * Any one of the four signals is enough. If the UiModeManager service is missing, the mode
     * check is false and only the package features decide.
     */
    @JvmStatic
    fun isTvDevice(context: Context): Boolean {
        val packageManager = context.packageManager
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
            || packageManager.hasSystemFeature("android.software.leanback")
            || packageManager.hasSystemFeature("android.software.leanback_only")
            || packageManager.hasSystemFeature("android.hardware.type.television")
    }

    /**
     * An index at or past the end is ignored. A negative index still throws from the array store.
     */
    @JvmStatic
    fun clearArrayElement(index: Int, array: Array<Any?>) {
        if (index >= array.size) return
        array[index] = null
    }

    /**
     * A saved choice is used only if it is one of sk, cs, hu. Otherwise the system language is
     * used if it is supported, and "sk" if not. For example, saved "de" with system "hu" gives
     * "hu".
     */
    @JvmStatic
    fun getAppLanguage(context: Context): String {
        val saved = context.getSharedPreferences("app_language", Context.MODE_PRIVATE)
            .getString("language", null)
        if (saved != null && saved in listOf("sk", "cs", "hu")) return saved
        val systemLang = Locale.getDefault().language
        return if (systemLang in listOf("sk", "cs", "hu")) systemLang else "sk"
    }

    /**
     * Changes the process-wide default Locale as a side effect. Callers must use the returned
     * context, because base keeps its old configuration.
     */
    @JvmStatic
    fun applyLocale(base: Context): Context {
        val lang = getAppLanguage(base)
        val locale = Locale.forLanguageTag(lang)
        Locale.setDefault(locale)
        val config = Configuration(base.resources.configuration).apply { setLocale(locale) }
        return base.createConfigurationContext(config)
    }

    /**
     * Names are trimmed and compared without case. With "Sport" present, " sport " is rejected. A
     * new folder goes at the end of the order, because the map keeps insertion order.
     */
    @JvmStatic
    fun createFolder(context: Context, name: String): Boolean {
        val clean = name.trim()
        if (clean.isBlank()) return false

        val data = loadFolders(context)

        val exists = data.keys.any { it.equals(clean, ignoreCase = true) }
        if (exists) return false

        data[clean] = mutableListOf()
        saveFolders(context, data)
        return true
    }

    /**
     * oldName must match exactly, but the clash check ignores case and skips the folder being
     * renamed. So "Sport" to "SPORT" is allowed, while renaming to the name of another folder in
     * any case is not.
     */
    @JvmStatic
    fun renameFolder(context: Context, oldName: String, newName: String): Boolean {
        val clean = newName.trim()
        if (clean.isBlank()) return false

        val data = loadFolders(context)

        if (!data.containsKey(oldName)) return false

        val exists = data.keys.any {
            it != oldName && it.equals(clean, ignoreCase = true)
        }
        if (exists) return false

        // Rebuilding the map keeps the renamed folder in its old position. A remove followed by a
        // put would move it to the end.
        val rebuilt = linkedMapOf<String, MutableList<String>>()

        for ((key, value) in data) {
            val finalKey = if (key == oldName) clean else key
            rebuilt[finalKey] = value
        }

        saveFolders(context, rebuilt)
        return true
    }

    /**
     * The channel URL is its identity inside a folder, and it is added only once. An unknown
     * folder is a no-op. The folders are saved even when the URL was already present.
     */
    @JvmStatic
    fun addChannelToFolder(context: Context, folder: String, channel: Channel) {
        val data = loadFolders(context)
        val list = data[folder] ?: return

        if (channel.url !in list) {
            list.add(channel.url)
        }

        saveFolders(context, data)
    }

    @JvmStatic
    fun removeChannelFromFolder(context: Context, folder: String, channel: Channel) {
        val data = loadFolders(context)
        val list = data[folder] ?: return

        // Writes back only when something was actually removed.
        if (list.remove(channel.url)) {
            saveFolders(context, data)
        }
    }

    /**
     * Both indices must be valid for the current list. The insert happens after the removal, into
     * the shorter list. For example, [A,B,C] from 0 to 2 becomes [B,C] and then [B,C,A].
     */
    @JvmStatic
    fun moveChannelInFolder(context: Context, folder: String, from: Int, to: Int) {
        val data = loadFolders(context)
        val list = data[folder] ?: return

        if (from !in list.indices || to !in list.indices) return

        val item = list.removeAt(from)
        list.add(to, item)

        saveFolders(context, data)
    }

    /**
     * The result follows the folder's stored order. URLs with no matching channel in all are
     * dropped, and an unknown folder gives an empty list. If all has two channels with the same
     * URL, associateBy keeps the later one.
     */
    @JvmStatic
    fun filterChannelsByFolder(
        context: Context,
        folder: String,
        all: List<Channel>
    ): ArrayList<Channel> {
        val channelMap = all.associateBy { it.url }
        val folderData = loadFolders(context)
        val expectedOrder = folderData[folder] ?: emptyList()

        val result = ArrayList<Channel>()

        for (url in expectedOrder) {
            val channel = channelMap[url]
            if (channel != null) {
                result.add(channel)
            }
        }

        return result
    }

    /**
     * Turns a favorites category label back into its folder name. For example, "Obľúbené / Šport"
     * gives "Šport". Any other label gives null.
     */
    @JvmStatic
    fun folderFromCategory(category: String): String? {
        if (!category.startsWith("Obľúbené / ")) return null
        return category.removePrefix("Obľúbené / ")
    }

    /**
     * Returns a URL filled from the channel's catch-up template if it has one. Failing that, it
     * builds a Flussonic archive URL. Otherwise it returns null. Division truncates: start 60_000
     * ms and stop 120_500 ms give start 60 and duration 60.
     */
    @JvmStatic
    fun buildArchiveUrl(channel: Channel, program: Program): String? {
        // Časy programu sú v milisekundách, archív pracuje so sekundami.
        val startSeconds = program.start / 1000L
        // A stop at or before start still yields a duration of 1 second.
        val durationSeconds = ((program.stop - program.start) / 1000L).coerceAtLeast(1L)

        val template = channel.catchupSource
        if (!template.isNullOrBlank()) {
            // ${start} and ${utc} both receive the same epoch-seconds value.
            return template
                .replace("\${start}", startSeconds.toString())
                .replace("\${utc}", startSeconds.toString())
                .replace("\${duration}", durationSeconds.toString())
        }

        if (channel.catchup.equals("flussonic", ignoreCase = true)) {
            // Everything after '|' is dropped, and the query string is moved after the archive
            // file name. For example, "h/ch/index.m3u8?t=1|x" becomes
            // "h/ch/archive-60-60.m3u8?t=1".
            val parsed = channel.url.substringBefore('|')
            val queryIndex = parsed.indexOf('?')
            val base = if (queryIndex >= 0) parsed.substring(0, queryIndex) else parsed
            val query = if (queryIndex >= 0) parsed.substring(queryIndex) else ""
            val root = if (base.endsWith("/index.m3u8", ignoreCase = true)) {
                base.substringBeforeLast('/')
            } else {
                base.trimEnd('/')
            }
            return "$root/archive-$startSeconds-$durationSeconds.m3u8$query"
        }

        return null
    }

    /**
     * Reads, decrypts, migrates and parses the stored JSON {"order":[names],"data":{name:[urls]}}.
     * Only names listed in order become folders, in that order. Names found only in data are
     * ignored, and blank names or URLs are skipped. A repeated name keeps its first position but
     * the last list. On a parse error the folders read so far are returned.
     */
    @JvmStatic
    fun loadFolders(context: Context): LinkedHashMap<String, MutableList<String>> {
        val data = linkedMapOf<String, MutableList<String>>()

        val raw = context
            .getSharedPreferences("favorites_v1", Context.MODE_PRIVATE)
            .getString("folders", null)
            ?: return data

        val json = decryptString(context, raw)
        // A blank decrypted value gives an empty map and skips the migration step.
        if (json.isBlank()) return data
        // Staršie nešifrované údaje sa uložia znova zašifrované.
        if (!raw.isEncrypted()) {
            context.getSharedPreferences("favorites_v1", Context.MODE_PRIVATE)
                .edit()
                .putString("folders", encryptString(context, json))
                .apply()
        }

        return runCatching {
            val root = JSONObject(json)
            val order = root.optJSONArray("order") ?: JSONArray()
            val items = root.optJSONObject("data") ?: JSONObject()

            for (i in 0 until order.length()) {
                val name = order.optString(i).trim()
                if (name.isBlank()) continue

                val array = items.optJSONArray(name) ?: JSONArray()
                val list = mutableListOf<String>()

                for (j in 0 until array.length()) {
                    val value = array.optString(j)
                    if (value.isNotBlank()) {
                        list.add(value)
                    }
                }

                data[name] = list
            }

            data
        }.getOrElse {
            logError(it)
            data
        }
    }

    /**
     * Writes the exact shape that loadFolders reads, with the map's iteration order as the order
     * array. It uses commit, so the write is done before the call returns.
     */
    @JvmStatic
    fun saveFolders(
        context: Context,
        data: LinkedHashMap<String, MutableList<String>>
    ) {
        val order = JSONArray()
        val items = JSONObject()

        for ((name, urls) in data) {
            order.put(name)
            items.put(name, JSONArray(urls))
        }

        val root = JSONObject()
            .put("order", order)
            .put("data", items)

        context
            .getSharedPreferences("favorites_v1", Context.MODE_PRIVATE)
            .edit()
            .putString("folders", encryptString(context, root.toString()))
            .commit()
    }

    /**
     * All of these must hold: the stored account equals the current account key, the confirmed and
     * enabled flags are set, and a server confirmation exists within 604_800_000 ms. A
     * confirmation time in the future, as after a clock change, also fails.
     */
    @JvmStatic
    fun hasVideotekaPermission(context: Context): Boolean {
        val prefs = context.getSharedPreferences("videoteka_permission", Context.MODE_PRIVATE)

        val savedAccount = prefs.getString("account", "") ?: ""
        val currentAccount = getAccountKey(context)

        if (savedAccount != currentAccount) return false

        if (!prefs.getBoolean("confirmed", false)) return false
        if (!prefs.getBoolean("enabled", false)) return false

        // Povolenie platí najviac 7 dní od posledného potvrdenia serverom.
        val lastServerCheck = context
            .getSharedPreferences("offline_grace", Context.MODE_PRIVATE)
            .getLong("last_server_ok_ms", 0L)
        if (lastServerCheck <= 0L) return false
        val offlineFor = System.currentTimeMillis() - lastServerCheck
        if (offlineFor < 0 || offlineFor > 7L * 24 * 60 * 60 * 1000) return false
        return true
    }

    /**
     * Because the key joins server and user, switching either one invalidates saved permission
     * flags.
     */
    @JvmStatic
    fun getAccountKey(context: Context): String {
        val session = loadSession(context)
        return "${session.baseUrl}|${session.username}"
    }

    /**
     * Does nothing unless URL, username and password are all non-blank. It updates the videoteka
     * flags only when the reply has ok true and a videoteka key. Every exception is swallowed, so
     * on failure the earlier values stay. It never updates last_server_ok_ms.
     */
    @JvmStatic
    fun refreshFeatures(context: Context) {
        val session = loadSession(context)
        if (session.baseUrl.isBlank() || session.username.isBlank() || session.password.isBlank()) {
            return
        }
        try {
            val baseUrl = session.baseUrl.trimEnd('/')
            // The request path is rebuilt at run time by XOR-ing each code with 0x6d.
            // checkAccountStatus carries the same table, so both must change together.
            val pathCodes = intArrayOf(66, 29, 1, 12, 20, 8, 31, 50, 12, 29, 4, 67, 29, 5, 29)
            val pathBytes = ByteArray(15)
            for (i in 0 until 15) {
                pathBytes[i] = (pathCodes[i] xor 0x6d).toByte()
            }
            // Credentials, device id, device name and platform are all sent as URL-encoded query
            // parameters.
            val urlString = "$baseUrl${String(pathBytes, Charsets.UTF_8)}?username=${URLEncoder.encode(session.username, "UTF-8")}&password=${URLEncoder.encode(session.password, "UTF-8")}&action=get_features&device_id=${URLEncoder.encode(PlaylistService.getDeviceId(context), "UTF-8")}&device_name=${URLEncoder.encode(context.deviceName(), "UTF-8")}&platform=${URLEncoder.encode(context.platformName(), "UTF-8")}"
            val json = JSONObject(fetchUrlBody(urlString))
            if (!json.optBoolean("ok", false)) return

            val features = json.optJSONObject("features") ?: return
            if (!features.has("videoteka")) return

            val enabled = features.optBoolean("videoteka", false)
            context.getSharedPreferences("videoteka_permission", Context.MODE_PRIVATE)
                .edit()
                .putString("account", getAccountKey(context))
                .putBoolean("confirmed", true)
                .putBoolean("enabled", enabled)
                .apply()
        } catch (_: Exception) {
        }
    }

    /**
     * Returns INACTIVE without full credentials, DEVICE_LIMIT on that error, UNKNOWN when
     * user_info is missing or anything throws, and otherwise ACTIVE or INACTIVE. Only the ACTIVE
     * path stores feature flags.
     */
    @JvmStatic
    fun checkAccountStatus(context: Context): SubscriptionStatus {
        val session = loadSession(context)
        if (session.baseUrl.isBlank() || session.username.isBlank() || session.password.isBlank()) {
            return SubscriptionStatus.INACTIVE
        }
        return try {
            val baseUrl = session.baseUrl.trim().trimEnd('/')
            val pathCodes = intArrayOf(66, 29, 1, 12, 20, 8, 31, 50, 12, 29, 4, 67, 29, 5, 29)
            val pathBytes = ByteArray(15)
            for (i in 0 until 15) {
                pathBytes[i] = (pathCodes[i] xor 0x6d).toByte()
            }
            val urlString = "$baseUrl${String(pathBytes, Charsets.UTF_8)}?username=${URLEncoder.encode(session.username, "UTF-8")}&password=${URLEncoder.encode(session.password, "UTF-8")}&device_id=${URLEncoder.encode(PlaylistService.getDeviceId(context), "UTF-8")}&device_name=${URLEncoder.encode(context.deviceName(), "UTF-8")}&platform=${URLEncoder.encode(context.platformName(), "UTF-8")}"
            val json = JSONObject(fetchUrlBody(urlString))

            val errKey = "error"; val errLimit = "device_limit"
            if (json.optString(errKey) == errLimit) {
                return SubscriptionStatus.DEVICE_LIMIT
            }

            val userInfo = json.optJSONObject("user_info") ?: return SubscriptionStatus.UNKNOWN
            val authFlagKey = "auth"
            val authFlag = userInfo.optInt(authFlagKey, 0)
            val acctStatus = userInfo.optString("status", "")
            val accountStatusKey = "exp_date"
            val expDate = userInfo.optString(accountStatusKey, "0")
            val expTimestamp = expDate.toLongOrNull() ?: 0L

            // exp_date is in epoch seconds, and a value of 0 or below, or a non-numeric one,
            // counts as no expiry. For example, auth 1, status "Active" and exp_date "abc" are
            // active. Any past exp_date is inactive.
            val isActiveNow = authFlag == 1
                && !acctStatus.equals("Expired", ignoreCase = true)
                && (expTimestamp <= 0 || System.currentTimeMillis() / 1000 <= expTimestamp)

            // Only on this path is last_server_ok_ms stamped, which starts the 7-day window in
            // hasVideotekaPermission. A feature value that is not a JSON boolean, such as "true"
            // or 1, leaves the stored flags unchanged.
            if (isActiveNow) {
                val features = json.optJSONObject("features")
                val videotekaKey = "videoteka"
                if (features != null && features.has(videotekaKey) && !features.isNull(videotekaKey)) {
                    val enabled = features.opt(videotekaKey)
                    if (enabled is Boolean) {
                        context.getSharedPreferences("videoteka_permission", Context.MODE_PRIVATE)
                            .edit()
                            .putString("account", getAccountKey(context))
                            .putBoolean("confirmed", true)
                            .putBoolean("enabled", enabled)
                            .apply()
                    }
                }
                val beltatorKey = "beltator"
                if (features != null && features.has(beltatorKey) && !features.isNull(beltatorKey)) {
                    val enabled = features.opt(beltatorKey)
                    if (enabled is Boolean) {
                        context.getSharedPreferences("beltator_permission", Context.MODE_PRIVATE)
                            .edit()
                            .putString("account", getAccountKey(context))
                            .putBoolean("confirmed", true)
                            .putBoolean("enabled", enabled)
                            .apply()
                    }
                }
                // Zaznamenaj čas posledného potvrdenia zo servera.
                context.getSharedPreferences("offline_grace", Context.MODE_PRIVATE)
                    .edit()
                    .putLong("last_server_ok_ms", System.currentTimeMillis())
                    .apply()
                SubscriptionStatus.ACTIVE
            } else {
                SubscriptionStatus.INACTIVE
            }
        } catch (e: Exception) {
            SubscriptionStatus.UNKNOWN
        }
    }

    @JvmStatic
    @Throws(Exception::class)
    fun saveCredentials(context: Context, username: String, password: String) {
        // AndroidKeyStore AES keys need API 23, so older devices get an exception and nothing is
        // stored.
        if (Build.VERSION.SDK_INT < 23) {
            throw Exception("Bezpečné uloženie vyžaduje Android 6+")
        }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey())
        // Username and password are joined with a newline. loadCredentials splits at the first
        // newline only, so the password may contain newlines but the username must not.
        val encrypted = cipher.doFinal("$username\n$password".toByteArray())
        // IV (12 bajtov) nasledovaný šifrovaným textom.
        val payload = cipher.iv + encrypted

        context.getSharedPreferences("beltator_fastshare_private", Context.MODE_PRIVATE)
            .edit()
            .putString("secret", Base64.encodeToString(payload, Base64.NO_WRAP))
            .apply()
    }

    /**
     * The first 12 bytes are the IV and the rest is ciphertext plus the 128-bit tag. Any failure
     * gives null, such as bad Base64, too short data, a tag mismatch, or a key created again after
     * the old one was lost.
     */
    @JvmStatic
    fun loadCredentials(context: Context): Account? {
        if (Build.VERSION.SDK_INT < 23) return null
        val stored = context.getSharedPreferences("beltator_fastshare_private", Context.MODE_PRIVATE)
            .getString("secret", null) ?: return null

        return try {
            val raw = Base64.decode(stored, Base64.DEFAULT)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(
                Cipher.DECRYPT_MODE,
                getOrCreateSecretKey(),
                GCMParameterSpec(128, raw.copyOfRange(0, 12))
            )
            val parts = String(cipher.doFinal(raw.copyOfRange(12, raw.size))).split("\n", limit = 2)
            if (parts.size == 2) Account(parts[0], parts[1]) else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Logs in with credentials in the query string against the base URL from the
     * belvavo.fastshare.url system property or its default. Redirects are not followed, so any
     * non-200 status, a redirect included, throws. The connection is always disconnected.
     */
    @JvmStatic
    fun fetchUserHash(account: Account): String {
        val query = "process=login&login=" + URLEncoder.encode(account.username, "UTF-8") + "&password=" + URLEncoder.encode(account.password, "UTF-8")
        val connection = (URL(System.getProperty("belvavo.fastshare.url", "https://fastshare.cz") + "/api/api_kodi.php?$query").openConnection() as HttpURLConnection).apply {
            connectTimeout = 10_000
            readTimeout = 20_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "Mozilla/5.0")
            instanceFollowRedirects = false
        }

        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw Exception("FastShare prihlásenie HTTP ${connection.responseCode}")
            }

            val body = connection.inputStream.use { it.readBytes() }
            // The size limit is checked only after the whole body has been read into memory.
            if (body.size > 100_000) throw Exception("Neplatná odpoveď FastShare")

            val hash = JSONObject(String(body))
                .optJSONObject("user")
                ?.optString("hash")
                .orEmpty()

            if (hash.isBlank()) throw Exception("FastShare odmietol prihlásenie")
            return hash
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Reuses the key stored under the alias, or else generates one. The GCM block mode and
     * NoPadding set here must match the AES/GCM/NoPadding transformation used by saveCredentials
     * and loadCredentials.
     */
    @JvmStatic
    fun getOrCreateSecretKey(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getKey("beltator_fastshare_aes_v1", null) as? SecretKey)?.let { return it }

        val generator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
        generator.init(
            KeyStoreSpecs.createFastShareKeySpec()
                .setBlockModes("GCM")
                .setEncryptionPaddings("NoPadding")
                .build()
        )
        return generator.generateKey()
    }

    @JvmStatic
    fun makeToast(context: Context, resId: Int): Toast =
        makeStyledToast(context, context.getText(resId), Toast.LENGTH_SHORT)

    /**
     * Sizes are in dp and multiplied by density. At density 2 this gives a 20 px radius, 44 by 24
     * px padding, and a 144 px offset from the bottom. The background is dark gray with alpha
     * 0xE6.
     */
    @JvmStatic
    fun makeStyledToast(context: Context, text: CharSequence, duration: Int): Toast {
        val density = context.resources.displayMetrics.density
        val cornerRadius = 10 * density

        val background = GradientDrawable().apply {
            setColor(0xE62B2B2B.toInt())
            this.cornerRadius = cornerRadius
        }

        val textView = TextView(context.applicationContext).apply {
            this.text = text
            setTextColor(0xFFFFFFFF.toInt())
            textSize = 18f
            gravity = Gravity.CENTER
            val horizontal = (22 * density).toInt()
            val vertical = (12 * density).toInt()
            setPadding(horizontal, vertical, horizontal, vertical)
            this.background = background
        }

        return Toast(context.applicationContext).apply {
            this.duration = duration
            @Suppress("DEPRECATION")
            view = textView
            @Suppress("DEPRECATION")
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, (72 * density).toInt())
        }
    }

    @JvmStatic
    fun setDrawableTint(drawable: Drawable, color: Int) {
        drawable.setTint(color)
    }

    /**
     * Maps the whole file read-only. The mapping stays usable after the descriptor and stream are
     * closed. An IOException, or a null descriptor, gives null.
     */
    @JvmStatic
    fun mapUriToBuffer(context: Context, uri: Uri): MappedByteBuffer? {
        return try {
            context.contentResolver.openFileDescriptor(uri, "r", null)?.use { pfd ->
                FileInputStream(pfd.fileDescriptor).use { fis ->
                    val channel = fis.channel
                    channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())
                }
            }
        } catch (_: IOException) {
            null
        }
    }

    /**
     * Fetches one page of up to 100 non-adult results and rejects bodies over 4_000_000 bytes. A
     * reply without "search" throws. "file" may be an array or a single object. Entries without an
     * id are skipped. A repeated id keeps its first position but the last entry's data.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun searchFastShare(query: String): List<FastShareFile> {
        val results = linkedMapOf<String, FastShareFile>()
        val params = mapOf(
            "process" to "search", "pagination" to "100", "page" to 1.toString(), "term" to query, "adult" to "false"
        )
        val urlString = System.getProperty("belvavo.fastshare.url", "https://fastshare.cz") + "/api/api_kodi.php?" +
            params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        val connection = (URL(urlString).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10_000
            readTimeout = 20_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "BELTATOR-FastShare-Metadata/0.1")
        }

        val search: JSONObject
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw Exception("FastShare HTTP ${connection.responseCode}")
            }

            val body = connection.inputStream.use { it.readBytes() }
            if (body.size > 4_000_000) throw Exception("FastShare odpoveď je príliš veľká")

            search = JSONObject(String(body)).getJSONObject("search")
        } finally {
            connection.disconnect()
        }

        val filesArray = when (val files = search.opt("file")) {
            is JSONArray -> (0 until files.length()).mapNotNull(files::optJSONObject)
            is JSONObject -> singletonListOf(files) as List<JSONObject>
            else -> emptyList()
        }

        filesArray.forEach { file ->
            val fileId = file.optString("id")
            if (fileId.isBlank()) return@forEach
            val fileName = file.optString("filename")
            // When "data" is an object its "value" is used, otherwise "data" itself as a string.
            val size = file.optJSONObject("data")?.optString("value") ?: file.optString("data")
            val resolution = file.optString("resolution")
            val downloadUrl = file.optString("download_url")
            results[fileId] = FastShareFile(fileId, fileName, size, resolution, downloadUrl)
        }

        return results.values.toList()
    }

    /**
     * An unlocked channel clears unlockedChannel and runs onUnlocked at once. An XXX-group channel
     * opened while browsing that same category, once the group is unlocked, also skips the PIN.
     * Everything else shows a numeric PIN dialog. Its buttons get no listener here; the show
     * listener receives the dialog, the input, the group and the flag.
     */
    @JvmStatic
    fun requestChannelUnlock(
        activity: Activity,
        channel: Channel,
        browsingCategory: String,
        onUnlocked: () -> Unit
    ) {
        if (!ChannelPrefs.isLocked(activity, channel)) {
            unlockedChannel = null
            onUnlocked()
            return
        }

        val channelGroup = channel.group
        // Group "xxx" browsed as "XXX" gives true. The same channel opened from any other category
        // gives false and always asks for the PIN.
        val unlockedFromXxxCategory = channelGroup != null &&
            channelGroup.equals("XXX", ignoreCase = true) &&
            browsingCategory.equals(channelGroup, ignoreCase = true)

        if (unlockedFromXxxCategory && unlockedChannel == channelGroup) {
            onUnlocked()
            return
        }

        val input = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            hint = activity.getString(R.string.hint_pin)
            isSingleLine = true
        }

        val dialog = AlertDialog.Builder(activity)
            .setTitle("🔒 ${channel.name}")
            .setMessage(activity.getString(R.string.locked_prompt))
            .setView(input)
            .setNegativeButton(R.string.btn_cancel, null)
            .setPositiveButton(R.string.btn_unlock, null)
            .create()

        dialog.setOnShowListener(
            UnlockDialogShowListener(onUnlocked, activity, dialog, input, channelGroup, unlockedFromXxxCategory)
        )

        dialog.show()
        // Focus is requested after show so the PIN field gets input right away.
        input.requestFocus()
    }

    /**
     * Parses the numbers of one path segment after its command letter. Space and comma end a
     * number. A '-' that is not at the start and not after an exponent starts a new one, and so
     * does a second '.'. "m1.5-2.3.4" gives 1.5, -2.3, 0.4. Repeated separators produce no empty
     * values, and a parse error is rethrown with the input.
     */
    private fun parseFloats(s: String): FloatArray {
        return try {
            // Sized by string length, which is always enough, since each number uses at least one
            // character.
            val results = FloatArray(s.length)
            val endPosition = s.length
            var count = 0
            // Skip the leading command, such as m, l, c, etc.
            var startPosition = 1

            while (startPosition < endPosition) {
                var currentIndex = startPosition
                var afterExponent = false
                var afterDot = false
                var isEnd = false
                var endsWithNegOrDot = false

                while (currentIndex < s.length) {
                    when (s[currentIndex]) {
                        ' ' -> {
                            afterExponent = false
                            isEnd = true
                        }
                        'E', 'e' -> afterExponent = true
                        ',' -> {
                            afterExponent = false
                            isEnd = true
                        }
                        '-' -> {
                            // Allow 1e-9 and 1e+9
                            if (currentIndex != startPosition && !afterExponent) {
                                isEnd = true
                                endsWithNegOrDot = true
                            }
                            afterExponent = false
                        }
                        '.' -> {
                            if (!afterDot) {
                                afterDot = true
                            } else {
                                // Keep the current '.' as the beginning of the next value.
                                isEnd = true
                                endsWithNegOrDot = true
                            }
                            afterExponent = false
                        }
                        else -> afterExponent = false
                    }
                    if (isEnd) break
                    currentIndex++
                }

                if (startPosition < currentIndex) {
                    results[count] = s.substring(startPosition, currentIndex).toFloat()
                    count++
                }
                // A separator is skipped, but a '-' or '.' that ended the previous number stays as
                // the first character of the next.
                startPosition = if (endsWithNegOrDot) currentIndex else currentIndex + 1
            }
            copyFloats(results, count)
        } catch (e: NumberFormatException) {
            throw RuntimeException("error in parsing \"$s\"", e)
        }
    }

    /**
     * Returns the first newLength values, padded with zeros when newLength is larger. For example,
     * size 5 and length 3 keep three values, while length 7 adds two zeros. A negative length
     * throws IllegalArgumentException.
     */
    @JvmStatic
    fun copyFloats(original: FloatArray, newLength: Int): FloatArray {
        if (newLength < 0) {
            throw java.lang.IllegalArgumentException()
        }
        val originalLength = original.size
        if (originalLength < 0) {
            throw java.lang.ArrayIndexOutOfBoundsException()
        }
        val copyLength = Math.min(newLength, originalLength)
        val result = FloatArray(newLength)
        System.arraycopy(original, 0, result, 0, copyLength)
        return result
    }

    /**
     * The raw input stream is closed in every case, including when the copy throws.
     */
    @JvmStatic
    fun copyRawResource(dest: File, res: Resources, rawResId: Int): Boolean {
        var inputStream: InputStream? = null
        return try {
            inputStream = res.openRawResource(rawResId)
            copyStreamToFile(dest, inputStream)
        } finally {
            closeQuietly(inputStream)
        }
    }

    /**
     * Lets this thread write to disk under StrictMode and restores the previous policy afterwards.
     * The file is overwritten, not appended. It returns false on an IOException, possibly leaving
     * a partial file. The caller still owns and must close inputStream.
     */
    @JvmStatic
    fun copyStreamToFile(f: File, inputStream: InputStream): Boolean {
        val savedPolicy = StrictMode.allowThreadDiskWrites()
        var outputStream: FileOutputStream? = null
        return try {
            val fos = FileOutputStream(f, false)
            outputStream = fos
            val buf = ByteArray(1024)
            var len: Int
            while (inputStream.read(buf).also { len = it } != -1) {
                fos.write(buf, 0, len)
            }

            true
        } catch (e: IOException) {
            e.message
            false
        } finally {
            closeQuietly(outputStream)
            StrictMode.setThreadPolicy(savedPolicy)
        }
    }

    /**
     * A null argument is ignored and IOException is swallowed. Other exceptions still propagate.
     */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ioe: IOException) { }

    }

    /**
     * Returns an immutable one-element list. searchFastShare uses it when "file" is a single
     * object.
     */
    @JvmStatic
    fun singletonListOf(element: Any?): List<Any?> {
        return Collections.singletonList(element)
    }

    /**
     * Zero or one element gives an immutable set. More elements give an insertion-ordered set in
     * which duplicates keep their first position.
     */
    @JvmStatic
    fun setOf(vararg elements: Any?): Set<Any?> =
        when (elements.size) {
            0 -> emptySet<Any?>()
            1 -> Collections.singleton(elements[0])
            else -> linkedSetOf(*elements)
        }

    /**
     * From API 23 the drawable's own result is returned. Below that, the hidden setter is looked
     * up once. The result is true after a successful invoke, and false when the method is missing
     * or the invoke fails, which also clears the handle.
     */
    @JvmStatic
    fun setDrawableLayoutDirection(drawable: Drawable, layoutDirection: Int): Boolean {
        if (Build.VERSION.SDK_INT >= 23) {
            return drawable.setLayoutDirection(layoutDirection)
        } else if (!setLayoutDirectionChecked) {
            try {
                setLayoutDirectionMethod = Drawable::class.java.getDeclaredMethod("setLayoutDirection", Int::class.javaPrimitiveType)
                setLayoutDirectionMethod?.setAccessible(true)
            } catch (e: NoSuchMethodException) { }

            setLayoutDirectionChecked = true
        }

        if (setLayoutDirectionMethod != null) {
            try {
                setLayoutDirectionMethod?.invoke(drawable, layoutDirection)
                return true
            } catch (e: Exception) {
                setLayoutDirectionMethod = null
            }
        }
        return false
    }

    /**
     * Sizes are summed as Long so an Int overflow is caught before allocation. Arrays of sizes 2
     * and 3 give length 5, with the second array starting at offset 2.
     */
    @JvmStatic
    fun concatLongArrays(vararg arrays: LongArray): LongArray {
        val combinedLength = arrays.sumOf { it.size.toLong() }
        require(combinedLength == combinedLength.toInt().toLong()) {
            "the total number of elements ($combinedLength) in the arrays must fit in an int"
        }
        val result = LongArray(combinedLength.toInt())
        var offset = 0
        for (array in arrays) {
            array.copyInto(result, destinationOffset = offset)
            offset += array.size
        }
        return result
    }

    /**
     * Checks a half-open range [fromIndex, toIndex) inside size. Bounds are checked first, so (-1,
     * 0, 5) throws IndexOutOfBounds while (3, 2, 5) throws IllegalArgumentException.
     */
    @JvmStatic
    fun checkRangeBounds(fromIndex: Int, toIndex: Int, size: Int) {
        if (fromIndex < 0 || toIndex > size) {
            throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
        }
        if (fromIndex > toIndex) {
            throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
        }
    }

    /**
     * Adds in Long and compares with the truncated Int. Int.MAX_VALUE + 1 gives 2147483648, which
     * does not match -2147483648, so it throws.
     */
    @JvmStatic
    fun checkedAdd(a: Int, b: Int): Int {
        val sum = a.toLong() + b
        val sumInt = sum.toInt()
        if (sum == sumInt.toLong()) {
            return sumInt
        }
        throw ArithmeticException("overflow: checkedAdd($a, $b)")
    }

    /**
     * Throws IllegalArgumentException whose message contains the name and the value.
     */
    @JvmStatic
    fun checkNonNegative(value: Long, name: String) {
        require(value >= 0) { "$name ($value) must be >= 0" }
    }

    /**
     * Deletes only regular files in this folder whose whole name is digits plus ".srt". "123.srt"
     * is deleted, while "a1.srt" and "123.SRT" are kept. Subfolders are not entered, and a missing
     * folder is a no-op.
     */
    @JvmStatic
    fun deleteSubtitleCache(context: Context) {
        val folder = File(context.cacheDir, "beltator_subtitles")
        if (!folder.isDirectory) {
            return
        }
        folder.listFiles()?.forEach { file ->
            if (file.isFile && Pattern.compile("[0-9]+\\.srt").matcher(file.name).matches()) {
                file.delete()
            }
        }
    }

    /**
     * From API 23 the context's theme-aware getColor is used, and before that the deprecated
     * Resources version.
     */
    @JvmStatic
    fun getColorCompat(context: Context, colorRes: Int): Int {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(colorRes)
        }
        @Suppress("DEPRECATION")
        return context.resources.getColor(colorRes)
    }
}
