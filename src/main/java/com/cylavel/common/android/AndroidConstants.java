/*
 * Static device and install facts. The device id and the files directory are read once, when the
 * class is first loaded, from AppContextHolder.context. Because these fields are final, touching
 * the class before AppContextHolder.Initializer.init runs leaves them null for the life of the
 * process. The class also makes fresh install ids and random salts.
 */
package com.cylavel.common.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.security.SecureRandom;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;

/**
 * Facts about this device and install: the device id, the install's id (kept by the app's
 * settings), the files directory.
 */
public final class AndroidConstants {
    /**
     * One shared SecureRandom serves every generateSalt call.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Null when the class is loaded before the app context is set.
     */
    @SuppressLint("HardwareIds")
    public static final String DEVICE_ID = AppContextHolder.context == null ? null
            : Settings.Secure.getString(AppContextHolder.context.getContentResolver(), Settings.Secure.ANDROID_ID);

    public static final File filesDirectory = AppContextHolder.context == null ? null : AppContextHolder.context.getFilesDir();

    /** This install's id; read from and saved to the app's settings by the app. */
    public static String installationId;

    private AndroidConstants() {
    }

    /**
     * Each call gives a new random UUID in its dashed string form; nothing is stored here.
     */
    public static String newInstallationId() {
        return UUID.randomUUID().toString();
    }

    /** 16 random bytes, Base64. */
    public static String generateSalt() {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        return Base64.encodeBase64String(salt);
    }

    /**
     * Reads through AppContextHolder.context, so a call made before that is set throws
     * NullPointerException.
     */
    public static String getString(int id) {
        return AppContextHolder.context.getString(id);
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
