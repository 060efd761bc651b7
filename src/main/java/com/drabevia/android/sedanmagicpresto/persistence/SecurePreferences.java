/*
 * Wraps one private SharedPreferences file so that strings go in through put and come out through
 * getString. The constructor computes the AES key once, and every later call shares it. put stores
 * the IV followed by the ciphertext as Base64, and getString splits them apart again. Both paths
 * pass the caller's key through toKey, so each maps a given key to the same stored name.
 */
package com.drabevia.android.sedanmagicpresto.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.drabevia.android.sedanmagicpresto.util.SmpLogger;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values, and keys when encryptKeys is set, are stored AES encrypted with a
 * key derived from secureKey via SHA-256, as Base64 text. Values get a random IV stored in front of
 * them; keys use a fixed IV so the same key always maps to the same entry.
 */
public class SecurePreferences {
    private static final String TAG = SecurePreferences.class.getSimpleName();

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * 16 bytes, the AES block size that CBC needs for its IV; getString also uses it as the length
     * of the prefix it splits off.
     */
    private static final int IV_LENGTH = 16;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final SharedPreferences preferences;
    private final boolean encryptKeys;
    /**
     * Not final because it is assigned inside the try; it stays null if the digest lookup fails.
     */
    private SecretKeySpec secretKey;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // SHA-256 always yields 32 bytes, so this is an AES-256 key whatever the length of
            // secureKey; a 5-character and a 100-character secureKey both give 32 bytes.
            this.secretKey = new SecretKeySpec(digest.digest(secureKey.getBytes(UTF8)), "AES");
        } catch (GeneralSecurityException e) {
            SmpLogger.e(TAG, e);
        }
    }

    /**
     * Stores the value encrypted. A null value removes the entry.
     */
    public void put(String key, String value) {
        // The stored name is computed first, so the remove and the put both target the same entry.
        String storedKey = toKey(key);
        if (value == null) {
            // apply changes the in-memory preferences at once and writes to disk in the
            // background.
            preferences.edit().remove(storedKey).apply();
        } else {
            try {
                byte[] iv = new byte[IV_LENGTH];
                // A fresh IV for each write means the same value stored twice gives different
                // stored text.
                new SecureRandom().nextBytes(iv);
                byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, iv, value.getBytes(UTF8));
                // Layout: bytes 0 to 15 hold the IV and the rest hold the ciphertext; a 5-byte
                // value pads to one 16-byte block, so 32 bytes get encoded.
                byte[] stored = new byte[IV_LENGTH + encrypted.length];
                System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
                System.arraycopy(encrypted, 0, stored, IV_LENGTH, encrypted.length);
                preferences.edit().putString(storedKey, Base64.encodeToString(stored, Base64.NO_WRAP)).apply();
            } catch (GeneralSecurityException e) {
                // On failure nothing is written, and any earlier value under this key stays.
                SmpLogger.e(TAG, e);
            }
        }
    }

    /**
     * Returns the decrypted value, or null when there is none or it cannot be decrypted.
     */
    public String getString(String key) {
        String stored = preferences.getString(toKey(key), null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            // PKCS5 padding always produces at least one block after the IV, so 16 bytes or fewer
            // cannot be a stored value.
            if (bytes.length <= IV_LENGTH) {
                return null;
            }
            byte[] iv = new byte[IV_LENGTH];
            System.arraycopy(bytes, 0, iv, 0, IV_LENGTH);
            byte[] encrypted = new byte[bytes.length - IV_LENGTH];
            System.arraycopy(bytes, IV_LENGTH, encrypted, 0, encrypted.length);
            return new String(crypt(Cipher.DECRYPT_MODE, iv, encrypted), UTF8);
        } catch (GeneralSecurityException e) {
            SmpLogger.e(TAG, e);
        } catch (IllegalArgumentException e) {
            // Base64.decode throws this for malformed text, which is treated like a missing value.
            SmpLogger.e(TAG, e);
        }
        return null;
    }

    private String toKey(String key) {
        if (!encryptKeys) {
            return key;
        }
        try {
            // A fixed IV makes the same key encrypt to the same text every time, which is what
            // lets getString find the entry put wrote.
            byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, new byte[IV_LENGTH], key.getBytes(UTF8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            SmpLogger.e(TAG, e);
            // Falls back to the readable key, so the entry is then stored under its plain name.
            return key;
        }
    }

    private byte[] crypt(int mode, byte[] iv, byte[] input) throws GeneralSecurityException {
        // A new Cipher is created for every call, so no instance is shared between calls.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, secretKey, new IvParameterSpec(iv));
        return cipher.doFinal(input);
    }
}
