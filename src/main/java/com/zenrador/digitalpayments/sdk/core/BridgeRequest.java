/*
 * Parses one page message and holds its fields, for dispatch by bridgeId and for addressing the
 * reply.
 */
package com.zenrador.digitalpayments.sdk.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request the page's javascript sends over the bridge, as JSON:
 * {"bridgeId": ..., "callbackMethod": ..., "callbackKey": ..., "data": {...}}.
 */
public class BridgeRequest {
    private final String mBridgeId;
    private final String mCallbackMethod;
    private final String mCallbackKey;
    private final JSONObject mData;

    BridgeRequest(final String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // bridgeId and callbackMethod are required: getString throws JSONException when either is
        // missing, and BridgeInterface then drops the message.
        mBridgeId = object.getString("bridgeId");
        mCallbackMethod = object.getString("callbackMethod");
        // callbackKey and data are optional; a missing one gives null, so getData can return null.
        mCallbackKey = object.optString("callbackKey", null);
        mData = object.optJSONObject("data");
    }

    public String getBridgeId() {
        return mBridgeId;
    }

    public String getCallbackMethod() {
        return mCallbackMethod;
    }

    public String getCallbackKey() {
        return mCallbackKey;
    }

    public JSONObject getData() {
        return mData;
    }
}
