package account

/**
 * The app's saved session (prefs "session", decrypted): the panel's base URL, the user name and the
 * password.
 */
class Credentials(@JvmField val baseUrl: String, @JvmField val username: String, @JvmField val password: String)
