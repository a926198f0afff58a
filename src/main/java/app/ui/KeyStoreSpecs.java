/*
 * Static helpers that start Android Keystore key specs for three fixed aliases, each with purpose
 * 3, which is encrypt plus decrypt. requireRandomizedEncryption sets that flag on a given builder
 * and returns it for chaining.
 */
package app.ui;

import android.security.keystore.KeyGenParameterSpec;

public abstract class KeyStoreSpecs {
	public static KeyGenParameterSpec.Builder createStorageKeySpec() {
		return new KeyGenParameterSpec.Builder("belvavo.storage.aes.v1", 3);
	}

	public static KeyGenParameterSpec.Builder requireRandomizedEncryption(KeyGenParameterSpec.Builder builder) {
		return builder.setRandomizedEncryptionRequired(true);
	}

	public static void noOp() {
	}

	public static KeyGenParameterSpec.Builder createWebShareKeySpec() {
		return new KeyGenParameterSpec.Builder("beltator_webshare_aes_v1", 3);
	}

	public static KeyGenParameterSpec.Builder createFastShareKeySpec() {
		return new KeyGenParameterSpec.Builder("beltator_fastshare_aes_v1", 3);
	}
}
