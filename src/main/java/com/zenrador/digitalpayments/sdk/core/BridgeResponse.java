/*
 * An immutable response to a bridge request. getJavascriptCallback turns it into a javascript URL
 * that calls the page's callback method with a single JSON string argument.
 */
package com.zenrador.digitalpayments.sdk.core;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeResponse {
    private final String mCallbackMethod;
    private final JSONObject mData;
    private final String mEventName;
    private final String mCallbackKey;
    private final boolean mIsSuccessful;
    private final BridgeMessage mMessage;

    public BridgeResponse(final String callbackMethod, final JSONObject data, final String eventName,
                          final String callbackKey, final boolean isSuccessful, final BridgeMessage message) {
        mCallbackMethod = callbackMethod;
        mData = data;
        mEventName = eventName;
        mCallbackKey = callbackKey;
        mIsSuccessful = isSuccessful;
        mMessage = message;
    }

    public boolean getIsSuccessful() {
        return mIsSuccessful;
    }

    public String getMessage() {
        return mMessage == null ? null : mMessage.getText();
    }

    /** The javascript URL that hands this response to the page's callback method. */
    public String getJavascriptCallback() {
        JSONObject response = new JSONObject();
        try {
            // Null fields such as callbackKey, eventName, data or message are left out of the
            // JSON, because putting null removes the key.
            response.put("callbackKey", mCallbackKey)
                    .put("eventName", mEventName)
                    .put("isSuccessful", mIsSuccessful)
                    .put("data", mData)
                    .put("message", mMessage == null ? null : mMessage.toJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The JSON is quoted again so the page gets a string literal to parse: a callback cb with
        // response {"isSuccessful":true} gives javascript:cb("{\"isSuccessful\":true}");
        return "javascript:" + mCallbackMethod + "(" + JSONObject.quote(response.toString()) + ");";
    }
}
