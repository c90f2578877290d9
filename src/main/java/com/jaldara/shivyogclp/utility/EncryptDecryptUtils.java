/*
 * Keeps one AES key per install and seals or opens byte arrays with it. getSecretKey reads the
 * Base64 key from the private "encrypt_decrypt" preferences, or generates and saves a 256-bit key
 * on first use. encode and decode are static and take that key, so callers fetch it first and must
 * pass the same key to both. Sealed data is a 16-byte IV followed by the CBC ciphertext, and
 * decode expects exactly that layout.
 */
package com.jaldara.shivyogclp.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the downloaded media. The key is made once and kept in the app's private
 * preferences, so a file encrypted in one run is decrypted in a later one.
 */
public class EncryptDecryptUtils {
    private static final String KEY = "secret_key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private final SharedPreferences preferences;

    private EncryptDecryptUtils(Context context) {
        preferences = context.getSharedPreferences("encrypt_decrypt", Context.MODE_PRIVATE);
    }

    public static EncryptDecryptUtils getInstance(Context context) {
        return new EncryptDecryptUtils(context);
    }

    public synchronized SecretKey getSecretKey() throws GeneralSecurityException {
        String stored = preferences.getString(KEY, null);
        if (stored == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            // commit writes synchronously, so the key is stored before anything is encrypted with
            // it. NO_WRAP keeps the stored text free of line breaks.
            preferences.edit().putString(KEY, stored).commit();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }

    /** Returns a fresh random IV followed by the ciphertext. */
    public static byte[] encode(SecretKey key, byte[] fileData) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(fileData);
        // Example: 50000 input bytes are an exact number of blocks, so PKCS5 adds a full 16-byte
        // block, giving 50016 ciphertext bytes and 50032 in all.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return out;
    }

    public static byte[] decode(SecretKey key, byte[] fileData) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(fileData, 0, IV_LENGTH));
        // The ciphertext is everything after the IV; if its length is not a multiple of 16,
        // doFinal throws a GeneralSecurityException.
        return cipher.doFinal(fileData, IV_LENGTH, fileData.length - IV_LENGTH);
    }
}
