/*
 * Encrypts and decrypts short strings with AES-GCM, producing text that starts with enc:v1:
 * followed by Base64 of a versioned byte layout. encryptString and decryptString wrap encryptBytes
 * and decrypt, and both fetch the key from obtainSecretKey on every call. On API 23 and later that
 * key lives in the Android keystore. Earlier devices keep a random AES key in private preferences,
 * wrapped by a keystore RSA key pair.
 */
package app.ui

import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.security.auth.x500.X500Principal

private const val ANDROID_KEY_STORE_ALIAS = "belvavo.storage.aes.v1"
private const val LEGACY_PREFS = "secure_storage_legacy"
private const val LEGACY_WRAPPED_AES_KEY = "wrapped_aes_key"
private const val LEGACY_KEY_STORE_ALIAS = "belvavo.storage.rsa.v1"

@JvmField
internal val random = SecureRandom()

internal fun decryptString(context: Context, raw: String?): String {
    if (raw.isNullOrEmpty()) return ""
    // Text without the prefix is returned unchanged, so plain values pass through.
    if (!raw.startsWith("enc:v1:")) return raw
    // Any failure, from bad Base64 to a wrong key or altered data, yields an empty string instead
    // of an exception.
    return runCatching {
        val combined = Base64.decode(raw.removePrefix("enc:v1:"), Base64.NO_WRAP)
        decrypt(context, combined).toString(Charsets.UTF_8)
    }.getOrDefault("")
}

internal fun encryptString(context: Context, value: String): String {
    if (value.isEmpty()) return ""
    val encrypted = encryptBytes(context, value.toByteArray(Charsets.UTF_8))
    return "enc:v1:" + Base64.encodeToString(encrypted, Base64.NO_WRAP)
}

internal fun String?.isEncrypted(): Boolean = this?.startsWith("enc:v1:") == true

// Layout: version byte (1), IV length, IV, ciphertext.
internal fun encryptBytes(context: Context, plainBytes: ByteArray): ByteArray {
    val key = obtainSecretKey(context)
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.ENCRYPT_MODE, key)
    val ciphertext = cipher.doFinal(plainBytes)
    // No IV is passed to init, so the cipher supplies a fresh one for each call.
    val iv = cipher.iv ?: throw IllegalArgumentException("AES-GCM provider did not generate an IV")
    require(iv.size in 12..16) { "Unexpected AES-GCM IV size" }
    // The version byte is 1, and the IV length fits in one byte because it is limited to 12 to 16.
    val versionAndIvLength = byteArrayOf(1, iv.size.toByte())
    return versionAndIvLength + iv + ciphertext
}

internal fun decrypt(context: Context, bytes: ByteArray): ByteArray {
    // 15 is the smallest size that holds the two header bytes, a 12-byte IV and at least one more
    // byte.
    require(bytes.size >= 15 && bytes[0] == 1.toByte()) { "Unsupported encrypted data" }
    val ivLength = bytes[1].toInt() and 0xff
    require(ivLength in 12..16 && bytes.size > 2 + ivLength) { "Invalid encrypted data" }
    // Example: a 35-byte input with length byte 12 has its IV at bytes 2 to 13, and bytes 14
    // onward are ciphertext plus tag.
    val iv = bytes.copyOfRange(2, 2 + ivLength)
    val ciphertext = bytes.copyOfRange(2 + ivLength, bytes.size)
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    // doFinal checks the 128-bit tag and throws if the data or the key doesn't match.
    cipher.init(Cipher.DECRYPT_MODE, obtainSecretKey(context), GCMParameterSpec(128, iv))
    return cipher.doFinal(ciphertext)
}

// API 23+ keeps the AES key in the keystore; older devices store an RSA-wrapped AES key in preferences.
private fun obtainSecretKey(context: Context): SecretKey {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // A key already stored under the alias is reused, so data encrypted earlier stays
        // readable.
        val existing = keyStore.getKey(ANDROID_KEY_STORE_ALIAS, null) as? SecretKey
        if (existing != null) return existing
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        keyGenerator.init(
            KeyGenParameterSpec.Builder(
                ANDROID_KEY_STORE_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build()
        )
        return keyGenerator.generateKey()
    }

    val preferences = context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE)
    val wrappedKey = preferences.getString(LEGACY_WRAPPED_AES_KEY, null)
    val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    // The RSA pair is created only once, with a certificate valid for 30 years from creation.
    if (!keyStore.containsAlias(LEGACY_KEY_STORE_ALIAS)) {
        val start = Calendar.getInstance()
        val end = Calendar.getInstance().apply { add(Calendar.YEAR, 30) }
        val spec = KeyPairGeneratorSpec.Builder(context)
            .setAlias(LEGACY_KEY_STORE_ALIAS)
            .setSubject(X500Principal("CN=Example Local Storage"))
            .setSerialNumber(BigInteger.ONE)
            .setStartDate(start.time)
            .setEndDate(end.time)
            .build()
        val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
        generator.initialize(spec)
        generator.generateKeyPair()
    }
    val entry = keyStore.getEntry(LEGACY_KEY_STORE_ALIAS, null) as KeyStore.PrivateKeyEntry
    if (wrappedKey != null) {
        val rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        rsa.init(Cipher.DECRYPT_MODE, entry.privateKey)
        return SecretKeySpec(rsa.doFinal(Base64.decode(wrappedKey, Base64.NO_WRAP)), "AES")
    }
    // With no stored wrapped key, a new 256-bit key is made, wrapped with the public key and saved
    // with commit, which writes synchronously before the key is returned.
    val created = ByteArray(32).also(random::nextBytes)
    val rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding")
    rsa.init(Cipher.ENCRYPT_MODE, entry.certificate.publicKey)
    preferences.edit()
        .putString(LEGACY_WRAPPED_AES_KEY, Base64.encodeToString(rsa.doFinal(created), Base64.NO_WRAP))
        .commit()
    return SecretKeySpec(created, "AES")
}
