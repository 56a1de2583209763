/*
 * Gson builds a Configuration through ConfigurationDeserializer and writes it back through
 * ConfigurationSerializer; both use measureGson, so measures go through their own type adapter.
 * CPPs are string key-value pairs kept in insertion order. loadPersistedCPPs adds device facts and
 * then values persisted earlier, and addCpp, removeCpp and the append and array helpers change
 * them, optionally writing each change to the persisted store. Contact details live only in
 * memory, and each of the three flags is a Boolean whose null means the JSON never set it.
 */
package com.mitetia.sdk.common.configuration;

import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;

import com.mitetia.sdk.common.SdkContext;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK configuration read from JSON: client id, measures, invite look, CPPs and flags.
 */
public class Configuration implements IConfiguration {
    private String clientId;
    private List<MeasureConfigurationInternal> measures = new ArrayList<>();
    private InviteConfiguration invite = new InviteConfiguration();
    /**
     * Every single call on the map is synchronized, but getCpps hands out the live map, so a
     * caller iterating it has to lock on the map itself.
     */
    private final Map<String, String> cpps = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /**
     * Guarded by its own monitor in every accessor, since an EnumMap isn't synchronized.
     */
    private final Map<ContactType, String> contactDetails = new EnumMap<>(ContactType.class);
    private Boolean skipPooling;
    private Boolean debugLoggingEnabled;
    private Boolean perfLoggingEnabled;
    private String sha256Hash;
    private EligibleMeasureConfigurations lastEligibleMeasureConfigurations;

    @Override
    public String getClientId() { return clientId; }

    public List<MeasureConfigurationInternal> getMeasures() { return measures; }

    @Override
    public InviteConfiguration getInvite() { return invite; }

    @Override
    public String getContactDetails(ContactType contactType) {
        synchronized (contactDetails) {
            return contactDetails.get(contactType);
        }
    }

    public Map<ContactType, String> getAllContactDetails() {
        synchronized (contactDetails) {
            // A copy, so callers can't change the stored details through it.
            return new EnumMap<>(contactDetails);
        }
    }

    public void setContactDetails(ContactType contactType, String value) {
        synchronized (contactDetails) {
            contactDetails.put(contactType, value);
        }
    }

    @Override
    public Map<String, String> getCpps() { return cpps; }

    @Override
    public void addCpp(String key, String value, boolean persist) {
        cpps.put(key, value);
        if (persist) {
            // Without persist the value lasts only as long as this object.
            persist(key, value);
        }
    }

    @Override
    public void removeCpp(String key) {
        cpps.remove(key);
        // A removal always reaches the persisted store too, so a CPP saved earlier won't come back
        // on the next loadPersistedCPPs.
        persist(key, null);
    }

    /** Appends the value to a comma-separated CPP, creating it when absent. */
    @Override
    public void appendCPPValue(String key, String value, boolean persist) {
        String current = cpps.get(key);
        // For example "a" then "b" gives "a,b"; an absent or empty value gives just "b".
        addCpp(key, current == null || current.isEmpty() ? value : current + "," + value, persist);
    }

    @Override
    public void setCPPValueFromArray(String key, String[] values, boolean persist) {
        // Values ["x", "y", "z"] become "x,y,z"; an empty array stores an empty string.
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(value);
        }
        addCpp(key, joined.toString(), persist);
    }

    private void persist(String key, String value) {
        // Without an application the change stays in memory and is not persisted.
        Application application = SdkContext.getInstance().getApplication();
        if (application == null) {
            return;
        }
        // Each call loads the whole store, changes one key and saves it back, so every persisted
        // change costs a read and a write.
        PersistedCppsStore store = PersistedCppsStore.loadPersistedCPPs(application);
        if (value == null) {
            store.getCPPs().remove(key);
        } else {
            store.getCPPs().put(key, value);
        }
        store.saveCPPs(application);
    }

    /** Adds the device's CPPs and the CPPs persisted earlier to this configuration. */
    @Override
    public void loadPersistedCPPs() {
        Application application = SdkContext.getInstance().getApplication();
        if (application == null) {
            return;
        }
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        cpps.put("os", "Android");
        cpps.put("os_version", Build.VERSION.RELEASE);
        cpps.put("brand_name", Build.BRAND);
        cpps.put("model_name", Build.MODEL);
        cpps.put("locale", Locale.getDefault().toString());
        // In density-independent units: 1080 pixels at density 2.625 gives 411.43, rounded to 411.
        cpps.put("screen_width", String.valueOf(Math.round(metrics.widthPixels / metrics.density)));
        cpps.put("screen_height", String.valueOf(Math.round(metrics.heightPixels / metrics.density)));
        cpps.put("resolution_width", String.valueOf(metrics.widthPixels));
        cpps.put("resolution_height", String.valueOf(metrics.heightPixels));
        // Persisted values go in last, so a persisted CPP with the same key, such as a saved
        // os_version, replaces the device's value; the device values in turn replace same-named
        // CPPs from the JSON.
        cpps.putAll(PersistedCppsStore.loadPersistedCPPs(application).getCPPs());
    }

    @Override
    public Boolean shouldSkipPoolingCheck() { return skipPooling; }

    @Override
    public void setSkipPooling(Boolean skipPooling) { this.skipPooling = skipPooling; }

    @Override
    public Boolean isDebugLoggingEnabled() { return debugLoggingEnabled; }

    @Override
    public void setDebugLoggingEnabled(Boolean enabled) { this.debugLoggingEnabled = enabled; }

    @Override
    public Boolean isPerfLoggingEnabled() { return perfLoggingEnabled; }

    @Override
    public void setPerfLoggingEnabled(Boolean enabled) { this.perfLoggingEnabled = enabled; }

    public String getSha256Hash() { return sha256Hash; }

    public void setSha256Hash(String sha256Hash) { this.sha256Hash = sha256Hash; }

    public EligibleMeasureConfigurations getLastEligibleMeasureConfigurations() { return lastEligibleMeasureConfigurations; }

    public void setLastEligibleMeasureConfigurations(EligibleMeasureConfigurations eligible) { this.lastEligibleMeasureConfigurations = eligible; }

    private static Gson measureGson() {
        // A new Gson on each call, with the measure adapter registered; other types, such as the
        // invite, use Gson's reflection.
        return new GsonBuilder().registerTypeAdapter(MeasureConfigurationInternal.class, new MeasureConfigurationTypeAdapter()).create();
    }

    public static class ConfigurationDeserializer implements JsonDeserializer<Configuration> {
        @Override
        public Configuration deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject o = json.getAsJsonObject();
            Configuration config = new Configuration();
            Gson gson = measureGson();
            // Every key is optional: an absent key keeps the field's default, which is the empty
            // measure list, the new invite, no CPPs or a null flag.
            if (o.has("clientId")) {
                config.clientId = o.get("clientId").getAsString();
            }
            if (o.has("measures")) {
                for (JsonElement measure : o.getAsJsonArray("measures")) {
                    // Each measure goes through the registered adapter and is appended, keeping
                    // the JSON's order.
                    config.measures.add(gson.fromJson(measure, MeasureConfigurationInternal.class));
                }
            }
            if (o.has("invite")) {
                config.invite = gson.fromJson(o.get("invite"), InviteConfiguration.class);
            }
            if (o.has("cpps")) {
                Map<String, String> cpps = gson.fromJson(o.get("cpps"), new TypeToken<Map<String, String>>() { }.getType());
                // Merged into the existing map, which keeps its synchronized wrapper instead of
                // replacing the field.
                config.cpps.putAll(cpps);
            }
            if (o.has("skipPoolingCheck")) {
                config.skipPooling = o.get("skipPoolingCheck").getAsBoolean();
            }
            if (o.has("debugLoggingEnabled")) {
                config.debugLoggingEnabled = o.get("debugLoggingEnabled").getAsBoolean();
            }
            if (o.has("perfLoggingEnabled")) {
                config.perfLoggingEnabled = o.get("perfLoggingEnabled").getAsBoolean();
            }
            return config;
        }
    }

    public static class ConfigurationSerializer implements JsonSerializer<Configuration> {
        @Override
        public JsonElement serialize(Configuration config, Type typeOfSrc, JsonSerializationContext context) {
            Gson gson = measureGson();
            JsonObject o = new JsonObject();
            // Only clientId, measures, invite, CPPs and the flags that are set get written; the
            // hash, contact details and last eligible measures are not part of the JSON.
            o.addProperty("clientId", config.clientId);
            JsonArray measures = new JsonArray();
            for (MeasureConfigurationInternal measure : config.measures) {
                measures.add(gson.toJsonTree(measure, MeasureConfigurationInternal.class));
            }
            o.add("measures", measures);
            o.add("invite", gson.toJsonTree(config.invite));
            o.add("cpps", gson.toJsonTree(config.cpps));
            // A null flag is left out, so deserializing the result keeps it null rather than
            // turning it into false.
            if (config.skipPooling != null) o.addProperty("skipPoolingCheck", config.skipPooling);
            if (config.debugLoggingEnabled != null) o.addProperty("debugLoggingEnabled", config.debugLoggingEnabled);
            if (config.perfLoggingEnabled != null) o.addProperty("perfLoggingEnabled", config.perfLoggingEnabled);
            return o;
        }
    }
}
