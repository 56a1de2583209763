package com.mitetia.sdk.common.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitetia.sdk.common.SdkLogger;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.utils.Util;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A class for persisting CPPS state through the application
 */
public class PersistedCppsStore implements Serializable {

    private final static String PREFS_KEY = "configuration_prefs";
    private final static String PERSISTED_CPPS_KEY = "persisted_cpps";

    // Older storage location of persisted CPPS; it is still read so existing values
    // are carried over into this store.
    private static final String TRACKER_STATE_PREFS_KEY = "TrackingState";
    /**
     * Read only as a fallback when the current key is blank; saveCPPs writes only the current
     * location, so the old value is never removed.
     */
    private static final String TRACKER_STATE_KEY = "com.mitetia.sdk.tracker.TRACKER_STATE_KEY";

    @SerializedName("persistedCPPs")
    private Map<String, String> persistedCPPs;

    /**
     * Class constructor. Instantiates instance fields.
     */
    public PersistedCppsStore() {
        this.persistedCPPs = new HashMap<>();
    }

    /**
     * Deserializes a JSON string into a CPPS store
     *
     * @param json a JSON string to deserialize
     * @return the deserialized store, if the JSON param was not valid then a newly instantiated
     * store with a blank CPP map will be returned
     */
    public static PersistedCppsStore deserialize(String json) {
        Gson gson = new Gson();
        PersistedCppsStore store = null;
        try {
            store = gson.fromJson(json, PersistedCppsStore.class);
        } catch (JsonSyntaxException jsException) {
            SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.CONFIG, "Caught a JsonSyntaxException while loading persisted CPPS. ex: " + jsException.getMessage());
        } catch (Exception ex) {
            SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.CONFIG, "Caught an exception while loading persisted CPPS. ex: " + ex.getMessage());
        }
        // Gson returns null for empty or "null" input, so every failure path still yields a usable
        // empty store.
        return store == null ? new PersistedCppsStore() : store;
    }

    /**
     * Loads persisted CPPS from the preferences and returns a populated store
     *
     * @param context a context used for obtaining shared preferences
     * @return a store populated with values from the preferences, otherwise an empty store if
     * nothing was persisted
     */
    public static PersistedCppsStore loadPersistedCPPs(Context context) {
        PersistedCppsStore store = new PersistedCppsStore();

        SharedPreferences prefs = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);

        if (prefs != null) {
            String savedJson = prefs.getString(PERSISTED_CPPS_KEY, "");

            // A non-blank but unparsable value here yields an empty store and does not fall back
            // to the older location.
            if (!Util.isBlank(savedJson)) {
                // First check where we normally store the CPP persistence
                store = deserialize(savedJson);
            } else {
                // If nothing is stored there, look in the older storage location
                prefs = context.getSharedPreferences(TRACKER_STATE_PREFS_KEY, Context.MODE_PRIVATE);
                if (prefs != null) {
                    savedJson = prefs.getString(TRACKER_STATE_KEY, "");

                    if (!Util.isBlank(savedJson)) {
                        store = deserialize(savedJson);
                    }
                }
            }
        }
        return store;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PersistedCppsStore that = (PersistedCppsStore) o;

        return persistedCPPs != null ? persistedCPPs.equals(that.persistedCPPs) : that.persistedCPPs == null;
    }

    public Map<String, String> getCPPs() {
        return this.persistedCPPs;
    }

    @Override
    public int hashCode() {
        return persistedCPPs != null ? persistedCPPs.hashCode() : 0;
    }

    /**
     * Saves this instances data to persisted preferences.
     *
     * @param context a context for acquiring the preferences
     */
    public void saveCPPs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String json = serialize();
        editor.putString(PERSISTED_CPPS_KEY, json);
        // apply() writes asynchronously, so a load immediately after may read the previous value.
        // If serialization failed, the stored value becomes an empty string, which loads as an
        // empty store.
        editor.apply();
    }

    /**
     * Serializes the store. This is how we save values to disk in the preferences.
     *
     * @return the store's serialized JSON, or an empty string if serialization fails
     */
    public String serialize() {
        String json = "";
        Gson gson = new Gson();
        try {
            json = gson.toJson(this);
        } catch (Exception ex) {
            SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.CONFIG, "Caught an exception while saving persisted CPPS. ex: " + ex.getMessage());
        }
        return json;
    }
}
