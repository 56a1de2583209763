/*
 * Serves as both writer and reader of one SharedPreferences string: accept stores the given value
 * under key, and getToken returns the stored one wrapped by isSubclassErrorHandlingOn.BuildConfig,
 * with null from getString when the entry is missing. create binds a new holder to the preferences
 * and key and hands it to a StoredValue in both roles, with a serializer and deserializer for
 * values of type T. Writes go through apply, so a later read from the same preferences object sees
 * the new value at once. The static counters stateValue and stateHolder are advanced on every
 * call.
 */
package com.welrorel.protection.functional;

import android.content.SharedPreferences;

/**
 * Keeps a single string value in {@link SharedPreferences} under a fixed key.
 */
public final class TokenHolder implements com.welrorel.protection.functional.Receiver,
        com.welrorel.protection.functional.setSubclassErrorHandlingOn {
    /**
     * Counter pair updated by every method here, each new value reduced modulo 128.
     */
    private static int stateValue;
    private static int stateHolder = 1;
    private final SharedPreferences preferences;
    private final String key;

    /**
     * Receiver side: casts value to String, so any other type raises ClassCastException before
     * anything is written.
     */
    @Override
    public final void accept(Object value) {
        int i = stateValue;
        // The bit expression reduces to stateValue + 99; with stateValue at 0 it gives 99, which
        // is stored in stateHolder.
        int i1 = (i & ~0x63 | ~i & 0x63) - ~-(-((i & 0x63) << 1)) - 1;
        stateHolder = i1 % 128;
        int i2 = i1 % 2 == 0 ? 21 : 51;
        write((String) value);
        if (i2 == 21) {
            try {
                int i3 = 20 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Supplier side: returns the currently stored value through read.
     */
    @Override
    public final Object getToken() {
        int i = stateValue;
        int i1 = ((i | 0x6b) << 1) - (i ^ 0x6b);
        stateHolder = i1 % 128;
        com.welrorel.protection.functional.isSubclassErrorHandlingOn<String> value;
        if ((i1 % 2 == 0 ? 3 : 69) != 3) {
            value = read();
        } else {
            value = read();
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
        int state = stateHolder;
        int i2 = state & ~0x67 | ~state & 0x67;
        int i3 = (state & 0x67) << 1;
        // Equals stateHolder + 103, since (s ^ 103) plus twice (s & 103) is s + 103.
        int i4 = ((i2 | i3) << 1) - (i3 ^ i2);
        stateValue = i4 % 128;
        int i5 = i4 % 2;
        return value;
    }

    /**
     * The holder fills both the first and the second StoredValue argument, the receiver and
     * supplier roles it implements; each call makes a separate holder, so two values created with
     * the same preferences and key share one entry.
     */
    public static <T> StoredValue<T, String, String> create(SharedPreferences preferences,
            com.welrorel.protection.functional.access$100<T, String> serializer,
            com.welrorel.protection.functional.access$100<String, com.welrorel.protection.functional.isSubclassErrorHandlingOn<T>> deserializer,
            String key) {
        TokenHolder holder = new TokenHolder(preferences, key);
        StoredValue value = new StoredValue<>(holder, holder, serializer, deserializer);
        int state = stateHolder;
        int i = state & 3;
        int i1 = -(-(state ^ 3 | i));
        // Reduces to stateHolder + 3, since (s & 3) + (s | 3) is s + 3.
        int i2 = (i & i1) + (i1 | i);
        stateValue = i2 % 128;
        if ((i2 % 2 != 0 ? 46 : 51) != 51) {
            try {
                ((Object) null).hashCode();
                return value;
            } catch (Throwable e) {
                throw e;
            }
        }
        return value;
    }

    private TokenHolder(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    /**
     * Returns the stored string for key, or the null that getString yields when there is none,
     * wrapped by isSubclassErrorHandlingOn.BuildConfig.
     */
    private com.welrorel.protection.functional.isSubclassErrorHandlingOn<String> read() {
        int state = stateHolder;
        int i = (state ^ 0x2c) + ((state & 0x2c) << 1);
        // i is stateHolder + 44, and ~i + 2i equals i - 1, so stateValue receives stateHolder +
        // 43.
        int i1 = ~i + ((i & ~0) << 1);
        stateValue = i1 % 128;
        int i2 = i1 % 2;
        com.welrorel.protection.functional.isSubclassErrorHandlingOn value = com.welrorel.protection.functional.isSubclassErrorHandlingOn.BuildConfig(preferences.getString(key,
                null));
        int state1 = stateHolder;
        int i3 = ((state1 | 0x62) << 1) - (state1 ^ 0x62) - 1;
        stateValue = i3 % 128;
        if ((i3 % 2 != 0 ? 59 : 81) != 81) {
            try {
                int i4 = 99 / 0;
                return value;
            } catch (Throwable e) {
                throw e;
            }
        }
        return value;
    }

    /**
     * Stores value under key with apply(), which updates the in-memory preferences at once and
     * writes to disk in the background, so no write failure reaches the caller; a null value
     * removes the entry.
     */
    private void write(String value) {
        int state = stateHolder;
        int i = state & 0x39;
        // Equals stateHolder + 57.
        int i1 = ((state ^ 0x39 | i) << 1) - ((state | 0x39) & ~i);
        stateValue = i1 % 128;
        if ((i1 % 2 != 0 ? 95 : 22) != 22) {
            preferences.edit().putString(key, value).apply();
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }
}
