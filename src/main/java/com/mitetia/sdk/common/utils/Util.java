/*
 * Static helpers with no shared state besides precompiled patterns. They cover null-safe
 * comparisons, formatting that never throws, package and user-agent lookups, masking e-mail
 * addresses in log text, tagging network traffic and SHA-256 hashing. Each method stands alone and
 * needs no call order.
 */
package com.mitetia.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;

import com.mitetia.sdk.common.configuration.IConfiguration;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.IllegalFormatException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Util {
    private static final Pattern BROWSER_VERSION = Pattern.compile("Chrome/([0-9.]+)");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final int THREAD_STATS_TAG = 0xF05E;

    private Util() {
    }

    /**
     * Whitespace-only text counts as blank, so "  " gives true.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean compareStrings(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean compareIntegers(Integer a, Integer b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean checkClassExistence(String className) {
        try {
            // Class.forName also initialises the class when it is found, so static initialisers
            // run as a side effect.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The format with the argument put in, or the format itself when it takes no such argument. */
    public static String formatStringIfPossible(String format, String arg) {
        // "Rate %s" with "Notes" gives "Rate Notes". "%d" with a string throws an
        // IllegalFormatException subclass, and the format comes back unchanged.
        try {
            return String.format(format, arg);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    public static int getColorFromResource(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    /** The app name the invite shows: the configured string when set, else the app's label. */
    public static String getPredefinedAppName(Context context, IConfiguration configuration, StringsProvider strings) {
        String name = strings.getAppName();
        // Blank text, or the placeholder a failed lookup returns, falls through to the app's label
        // from the package manager.
        if (!isBlank(name) && !"RESOURCE NOT FOUND".equals(name)) {
            return name;
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static String getAppBuildVersion(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return null;
        }
        // From API 28 on, the long version code is used; earlier versions read the int field. Both
        // come back as decimal text.
        return String.valueOf(Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            // The system property may itself be null, so callers can get null here.
            return System.getProperty("http.agent");
        }
    }

    /** The Chrome version in a web view user agent, or null. */
    public static String parseBrowserVersion(String userAgent) {
        if (userAgent == null) {
            return null;
        }
        Matcher m = BROWSER_VERSION.matcher(userAgent);
        return m.find() ? m.group(1) : null;
    }

    /** The message with e-mail addresses masked, so logs carry no contact details. */
    public static String sanitize(String message) {
        return message == null ? null : EMAIL.matcher(message).replaceAll("***@***");
    }

    /** Tags this thread's network traffic as the SDK's. */
    public static void setGlobalThreadStatsTag() {
        TrafficStats.setThreadStatsTag(THREAD_STATS_TAG);
    }

    public static String sha256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lower-case hex digits, so the result is always 64 characters
            // long.
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // A missing SHA-256 algorithm is turned into an unchecked error, so callers never
            // handle a checked exception.
            throw new IllegalStateException(e);
        }
    }
}
