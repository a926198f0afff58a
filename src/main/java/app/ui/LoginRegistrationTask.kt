/*
 * Runs the login flow in a fixed order: register the device, record the server contact time,
 * download and parse the playlist, then save the encrypted session. After that it runs the
 * follow-up loads, publishes the updated playlist and opens the launcher. Network steps run on the
 * IO dispatcher and parsing on Default. Any exception stops the remaining steps and shows its
 * message in the error text, so a rejected registration or an empty playlist never writes a
 * session.
 */
package app.ui

import android.content.Context
import android.content.Intent
import eu.belvavo.app.LauncherActivity
import eu.belvavo.app.LoginActivity
import eu.belvavo.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginRegistrationTask(
    private val host: LoginActivity,
    private val baseUrl: String,
    private val username: String,
    private val password: String,
) {
    suspend fun run() {
        try {
            val registration = withContext(Dispatchers.IO) {
                (DeviceRegisterCoroutine(host, baseUrl, username, password, null) as suspend CoroutineScope.() -> CheckResult)(this)
            }
            if (!registration.ok) {
                // Each known reason code maps to a fixed message; device_limit includes the
                // server's max value, and any other code appears inside the fallback message.
                val message = when (registration.reason) {
                    "user_missing" -> "Používateľský účet sa na serveri nenašiel."
                    "auth_failed" -> "Meno alebo heslo nie je správne, prípadne účet nie je aktívny."
                    "device_limit" -> "Dosiahli ste limit povolených zariadení (${registration.max}). Kontaktujte poskytovateľa služby."
                    "invalid_response" -> "Server nevrátil platné potvrdenie registrácie zariadenia."
                    "device_required" -> "Nepodarilo sa identifikovať zariadenie."
                    "server_error" -> "Server nedokázal zaregistrovať zariadenie."
                    else -> "Nepodarilo sa overiť zariadenie (${registration.reason})."
                }
                // Thrown so that the catch below shows the message and no later step runs.
                throw IllegalStateException(message)
            }
            // Written right after registration succeeds, so the timestamp is kept even if a later
            // step fails.
            host.getSharedPreferences("offline_grace", Context.MODE_PRIVATE)
                .edit()
                .putLong("last_server_ok_ms", System.currentTimeMillis())
                .apply()

            val rawM3u = withContext(Dispatchers.IO) {
                (LoginPlaylistFetchCoroutine(host, baseUrl, username, password, null) as suspend CoroutineScope.() -> String)(this)
            }
            val playlist = withContext(Dispatchers.Default) { M3uParser.parse(rawM3u) }
            // An empty playlist aborts before any permission cache is cleared or any session is
            // saved.
            if (playlist.channels.isEmpty()) {
                throw IllegalStateException("Playlist je prázdny")
            }

            // The cached permissions are cleared before LoginLoadCoroutine fetches them for the new
            // account.
            host.getSharedPreferences("videoteka_permission", Context.MODE_PRIVATE)
                .edit().clear().apply()
            host.getSharedPreferences("beltator_permission", Context.MODE_PRIVATE)
                .edit().clear().apply()

            // Base URL, username and password are stored only in encrypted form.
            host.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("s", encryptString(host, baseUrl))
                .putString("u", encryptString(host, username))
                .putString("p", encryptString(host, password))
                .apply()
            withContext(Dispatchers.IO, LoginLoadCoroutine(host, null) as suspend CoroutineScope.() -> Any?)
            withContext(Dispatchers.IO, LoginCoroutine(host, rawM3u, null) as suspend CoroutineScope.() -> Unit)

            // The flag is true only when main_video_engine is exactly vlc; a missing setting
            // defaults to media3 and so gives false.
            val result = PlaylistService.updatePlaylist(
                playlist,
                host.getSharedPreferences("video_engine_settings", Context.MODE_PRIVATE)
                    .getString("main_video_engine", "media3") == "vlc",
            )

            PlaylistStore.playlist = result
            // Only the first channel is saved, with index 0; an empty result saves nothing.
            result.channels.firstOrNull()?.let { ChannelPrefs.saveChannelSnapshot(host, it, 0) }

            host.startActivity(Intent(host, LauncherActivity::class.java))
            host.finish()
        } catch (e: Exception) {
            val message = e.message
            val suffix = if (message != null) message else ""
            // A null exception message leaves the prefix with an empty suffix.
            host.binding.errorText.text = host.getString(R.string.login_error_prefix, suffix)
        }
    }
}
