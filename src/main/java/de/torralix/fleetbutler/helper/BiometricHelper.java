/*
 * Gates biometric use in two ways. The static checks ask BiometricManager whether strong
 * biometrics are present or enrolled. getEncryptionCryptoObject gives a BiometricPrompt an
 * AES/CBC/PKCS7 cipher, set up for encryption with the key store key that this instance names. The
 * key is created on first use and found by its alias after that; because it requires user
 * authentication, the cipher can only be used after the prompt succeeds. The name of the last key
 * used can be stored in private shared preferences and read back.
 */
package de.torralix.fleetbutler.helper;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Biometric checks and the crypto object a biometric prompt unlocks: an AES key in the Android
 * key store that can only be used after the user authenticated.
 */
public class BiometricHelper {

    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String PREFERENCES_BIOMETRIC = "PREFERENCES_BIOMETRIC";
    private static final String KEY_LAST_USED_CIPHER_KEY_NAME = "KEY_LAST_USED_CIPHER_KEY_NAME";
    /**
     * Only strong biometrics count, as a prompt bound to a CryptoObject requires this class.
     */
    private static final int AUTHENTICATORS = BiometricManager.Authenticators.BIOMETRIC_STRONG;

    /**
     * Alias of the key in the Android key store; two helpers with the same name share one key.
     */
    private final String mKeyName;

    public BiometricHelper(String keyName) {
        mKeyName = keyName;
    }

    /** A crypto object with a cipher ready to encrypt, or null when the key store cannot give one. */
    @Nullable
    public BiometricPrompt.CryptoObject getEncryptionCryptoObject() {
        try {
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // The key is created here when it is missing; in encrypt mode the key store picks a
            // random IV, which can be read from the cipher afterwards and is needed to decrypt.
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
            return new BiometricPrompt.CryptoObject(cipher);
        } catch (Exception e) {
            return null;
        }
    }

    private SecretKey getOrCreateKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        // The Android key store must be loaded before it can be queried; it takes no stream or
        // password, hence null.
        keyStore.load(null);
        if (keyStore.containsAlias(mKeyName)) {
            return (SecretKey) keyStore.getKey(mKeyName, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        // The key may only be used with CBC and PKCS7 padding, the same transformation built
        // above; a cipher set up any other way is rejected at init.
        generator.init(new KeyGenParameterSpec.Builder(mKeyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .setInvalidatedByBiometricEnrollment(true)
                .build());
        return generator.generateKey();
    }

    /** True when the device has biometric hardware, whether or not a biometric is enrolled. */
    public static boolean isHardwareSupported(@Nullable Context context) {
        if (context == null) return false;
        int result = BiometricManager.from(context).canAuthenticate(AUTHENTICATORS);
        // NONE_ENROLLED and SECURITY_UPDATE_REQUIRED still mean a sensor exists, so they count as
        // supported; other results, such as no hardware, give false.
        return result == BiometricManager.BIOMETRIC_SUCCESS || result == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
                || result == BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED;
    }

    /** True when a biometric is enrolled and can be used now. */
    public static boolean isFingerprintAvailable(@Nullable Context context) {
        return context != null && BiometricManager.from(context).canAuthenticate(AUTHENTICATORS) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Written with apply, so the value is saved in the background; a null context stores nothing.
     */
    public static void saveLastUsedCipherKeyName(@Nullable Context context, String keyName) {
        if (context == null) return;
        context.getSharedPreferences(PREFERENCES_BIOMETRIC, Context.MODE_PRIVATE).edit()
                .putString(KEY_LAST_USED_CIPHER_KEY_NAME, keyName).apply();
    }

    @Nullable
    public static String getLastUsedCipherKeyName(@Nullable Context context) {
        if (context == null) return null;
        return context.getSharedPreferences(PREFERENCES_BIOMETRIC, Context.MODE_PRIVATE).getString(KEY_LAST_USED_CIPHER_KEY_NAME, null);
    }
}
