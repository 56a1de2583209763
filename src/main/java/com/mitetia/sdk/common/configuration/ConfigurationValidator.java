/*
 * Parses the JSON text and runs the clientId checks. It returns false for text that doesn't parse,
 * for anything other than an object, or when a check rejects.
 */
package com.mitetia.sdk.common.configuration;

import com.mitetia.sdk.common.utils.ConfigValidator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Checks a configuration JSON for settings the SDK can't work with, logging each one found.
 */
public class ConfigurationValidator {
    public boolean validate(String jsonString) {
        JsonElement element;
        try {
            element = JsonParser.parseString(jsonString);
        } catch (RuntimeException e) {
            return false;
        }
        if (!element.isJsonObject()) {
            return false;
        }
        JsonObject o = element.getAsJsonObject();
        boolean rejected = ConfigValidator.rejectIfKeyMissing(o, "clientId", "The configuration has no clientId.");
        // The non-short-circuit |= runs this second check even after the first rejects, so both
        // checks always run.
        rejected |= ConfigValidator.rejectValueIfEquals(o, "clientId", "", "The configuration's clientId is empty.");
        return !rejected;
    }
}
