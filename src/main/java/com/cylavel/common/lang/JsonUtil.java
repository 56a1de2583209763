/*
 * Reads values out of org.json objects, where a missing key or JSON null gives null instead of an
 * exception. The String overloads parse first through parseObject, so text that isn't valid JSON
 * throws RuntimeJsonException instead of returning null.
 */
package com.cylavel.common.lang;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.annotation.Nullable;

/**
 * Reading org.json values: a missing key or JSON null gives null.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    public static JSONObject parse(String json) throws JSONException {
        return new JSONObject(json);
    }

    /** Like parse, failing unchecked. */
    public static JSONObject parseObject(String json) {
        try {
            return parse(json);
        } catch (JSONException e) {
            throw new RuntimeJsonException(e);
        }
    }

    @Nullable
    public static String getString(@Nullable JSONObject o, String key) {
        // isNull is true both for an absent key and for JSON null, so either gives null; optString
        // turns other values into text, so a number 5 gives "5".
        return o == null || o.isNull(key) ? null : o.optString(key);
    }

    @Nullable
    public static String getString(String json, String key) {
        return getString(parseObject(json), key);
    }

    @Nullable
    public static Integer getInteger(@Nullable JSONObject o, String key) {
        if (o == null || o.isNull(key))
            return null;
        try {
            // getInt accepts numbers and numeric strings; a value it can't convert, such as "abc"
            // or an object, gives null instead of throwing.
            return o.getInt(key);
        } catch (JSONException e) {
            return null;
        }
    }

    @Nullable
    public static Integer getInteger(String json, String key) {
        return getInteger(parseObject(json), key);
    }

    @Nullable
    public static JSONObject getObject(@Nullable JSONObject o, String key) {
        // optJSONObject gives null when the key is missing or holds something other than an
        // object; getArray behaves the same for arrays.
        return o == null ? null : o.optJSONObject(key);
    }

    @Nullable
    public static JSONArray getArray(@Nullable JSONObject o, String key) {
        return o == null ? null : o.optJSONArray(key);
    }
}
