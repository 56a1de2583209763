/*
 * Encrypts and decrypts short text with AES in CBC mode. The output is Base64 of a fresh random IV
 * followed by the cipher text. The key is the first 16 bytes of the SHA-256 of a secret: the
 * installation ID for encrypt and decrypt, or the application's package name for decryptFixed. A
 * null value stays null, and any cipher failure becomes an IllegalStateException.
 */
package com.cylavel.mfm;

import android.util.Base64;

import com.cylavel.common.android.AndroidConstants;
import com.cylavel.common.android.AppContextHolder;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) for short text values, as Base64 of the random IV followed by the
 * cipher text. Values kept on the device use a key made from this installation's ID; values the
 * institution's settings carry ("fixed") use a key made from the application's package name.
 * A null value stays null.
 */
public final class AesCipherHelper {
    /**
     * The IV is one AES block, and the first 16 bytes of the decoded input are always read as the
     * IV.
     */
    private static final int IV_LENGTH = 16;

    private AesCipherHelper() {
    }

    @Nullable
    public static String encrypt(@Nullable String value) {
        return value == null ? null : encrypt(value, key(AndroidConstants.installationId));
    }

    @Nullable
    public static String decrypt(@Nullable String value) {
        return value == null ? null : decrypt(value, key(AndroidConstants.installationId));
    }

    @Nullable
    public static String decryptFixed(@Nullable String value) {
        return value == null ? null : decrypt(value, key(AppContextHolder.application.getPackageName()));
    }

    private static String encrypt(String value, SecretKeySpec key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV for each call means the same text encrypts to different output each
            // time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Copies the IV into a larger array, then adds the cipher text after it; "hi" pads to
            // one 16-byte block, so 32 bytes become 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            // NO_WRAP keeps the Base64 on a single line, and decrypt decodes with the same flag.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String value, SecretKeySpec key) {
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Decoded input shorter than 16 bytes can't hold an IV and fails with an unchecked
            // exception from IvParameterSpec, not the IllegalStateException below.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
            // Everything after the IV is cipher text, decrypted and read as UTF-8.
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            // A wrong key or altered data usually shows up as a padding error, which is turned
            // into this unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec key(String secret) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            // Keeps the first 16 of the 32 digest bytes, which makes an AES-128 key; the same
            // secret always gives the same key.
            return new SecretKeySpec(digest, 0, 16, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
