/*
 * Stores string values in one private preferences file of the app. The file is looked up through
 * AppContextHolder.context on every call.
 */
package com.cylavel.common.android;

import android.content.Context;
import android.content.SharedPreferences;

import javax.annotation.Nullable;

/** String values kept in the app's private shared preferences. */
public final class PreferenceStorage {
    private static final String NAME = "com.cylavel.common.PreferenceStorage";

    private PreferenceStorage() {
    }

    private static SharedPreferences prefs() {
        // Looked up on each call, so a call made before the app context is set throws
        // NullPointerException.
        return AppContextHolder.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    public static String get(String key) {
        return prefs().getString(key, null);
    }

    public static void put(String key, @Nullable String value) {
        // commit writes before returning, and its success result is ignored; a null value removes
        // the key.
        prefs().edit().putString(key, value).commit();
    }
}
