/*
 * Maps each key to a list of values, appending rather than replacing when a key is written again.
 */
package com.mitetia.sdk.common.payload;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * PropertyMap Base class for attributes that collect a list of values per key.
 */
@SuppressWarnings("serial")
public class PropertyMap extends HashMap<String, ArrayList<Object>> {

    public void addBoolean(final String key, final boolean value) {
        appendValue(key, value);
    }

    public void addProperty(final String key, final Number property) {
        appendValue(key, property);
    }

    public void addProperty(final String key, final String property) {
        appendValue(key, property);
    }

    /**
     * Repeated writes accumulate: addProperty("a", "x") then addProperty("a", "y") leaves a -> [x,
     * y]. The put is what stores a newly created list.
     */
    void appendValue(String key, Object value) {
        ArrayList<Object> propertyValues = get(key);
        if (propertyValues == null) {
            propertyValues = new ArrayList<>();
        }
        propertyValues.add(value);
        put(key, propertyValues);
    }

    /**
     * Each entry of the given map adds one value under its key; a null value is appended as a null
     * element.
     */
    public void addAllProperties(HashMap<String, Object> properties) {
        for (String key : properties.keySet()) {
            appendValue(key, properties.get(key));
        }
    }
}
