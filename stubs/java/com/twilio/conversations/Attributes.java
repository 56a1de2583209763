// Stand-in for the Twilio Conversations SDK and its chat service, which can't be had here: conversations live in memory.
package com.twilio.conversations;

import org.json.JSONException;
import org.json.JSONObject;

public class Attributes {
    private final String json;

    Attributes(String json) {
        this.json = json == null || json.isEmpty() ? "{}" : json;
    }

    public JSONObject getJSONObject() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return json;
    }
}
