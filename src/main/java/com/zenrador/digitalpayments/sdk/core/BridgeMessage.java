/*
 * An immutable message attached to a bridge response. Only warnings can be built, through
 * CreateWarning, and toJson gives the level, the code's name and the text.
 */
package com.zenrador.digitalpayments.sdk.core;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeMessage {
    private static final String WARNING = "WARNING";

    private final String mLevel;
    private final BridgeMessageCode mCode;
    private final String mText;

    private BridgeMessage(final String level, final BridgeMessageCode code, final String text) {
        mLevel = level;
        mCode = code;
        mText = text;
    }

    public static BridgeMessage CreateWarning(final BridgeMessageCode code, final String text) {
        return new BridgeMessage(WARNING, code, text);
    }

    public String getText() {
        return mText;
    }

    JSONObject toJson() throws JSONException {
        // code must not be null, since name() is called on it, and a null text leaves the key out
        // of the JSON.
        return new JSONObject().put("level", mLevel).put("code", mCode.name()).put("text", mText);
    }
}
