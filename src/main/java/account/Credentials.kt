package account

/**
 * The app's saved session (prefs "session", decrypted): the panel's base URL, the user name and the
 * password. Callers read it by name or, as a triple, as first, second and third.
 */
class Credentials(@JvmField val baseUrl: String, @JvmField val username: String, @JvmField val password: String) {
    val first: String get() = baseUrl
    val second: String get() = username
    val third: String get() = password
}
