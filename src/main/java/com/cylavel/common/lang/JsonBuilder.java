/*
 * Wraps an org.json JSONObject and fills it through chained puts, converting each value with
 * toJsonValue. Collections and maps are converted recursively, and enums become their names. A
 * JSONException from a put becomes IllegalArgumentException, while the String constructor still
 * throws JSONException for bad text.
 */
package com.cylavel.common.lang;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Builds a JSON object by chained puts; toString gives its text. A null value is written as JSON
 * null, a nested builder as an object, a collection as an array.
 */
public class JsonBuilder {
    /**
     * Nested puts and toJSONObject hand out this same object, so later puts into it show up
     * wherever it was shared.
     */
    public final JSONObject json;

    public JsonBuilder() {
        json = new JSONObject();
    }

    public JsonBuilder(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    private static Object toJsonValue(@Nullable Object value) {
        // JSONObject.NULL is used because putting a Java null into a JSONObject removes the key
        // instead of writing null.
        if (value == null)
            return JSONObject.NULL;
        if (value instanceof JsonBuilder)
            return ((JsonBuilder) value).json;
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object o : (Collection<?>) value)
                array.put(toJsonValue(o));
            return array;
        }
        if (value instanceof Map) {
            JSONObject o = new JSONObject();
            // Keys become text through String.valueOf, so a null key becomes "null" and two keys
            // with the same text overwrite each other.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                putUnchecked(o, String.valueOf(e.getKey()), toJsonValue(e.getValue()));
            return o;
        }
        // Enums are written by name(), so a toString override does not change the JSON.
        if (value instanceof Enum)
            return ((Enum<?>) value).name();
        return value;
    }

    private static void putUnchecked(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            // JSONObject.put rejects some values, such as a non-finite number.
            throw new IllegalArgumentException(e);
        }
    }

    public JsonBuilder put(String key, @Nullable Object value) {
        putUnchecked(json, key, toJsonValue(value));
        return this;
    }

    public JsonBuilder putString(String key, @Nullable String value) {
        return put(key, value);
    }

    /** Puts the value's text. */
    public JsonBuilder putStringValue(String key, @Nullable Object value) {
        // This writes toString() text, so an enum gives its toString rather than its name, and
        // null stays JSON null.
        return put(key, value == null ? null : value.toString());
    }

    public JsonBuilder putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public JsonBuilder putObject(String key, @Nullable JsonBuilder value) {
        return put(key, value);
    }

    public JsonBuilder putObjects(String key, @Nullable Collection<? extends JsonBuilder> values) {
        return put(key, values);
    }

    public JSONObject toJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public JsonBuilder putArray(String key, @Nullable JSONArray values) {
        putUnchecked(json, key, values == null ? JSONObject.NULL : values);
        return this;
    }

    public JsonBuilder putStrings(String key, @Nullable Collection<String> values) {
        return put(key, values);
    }

    public JsonBuilder putChecked(String key, @Nullable Object value) {
        return put(key, value);
    }
}
