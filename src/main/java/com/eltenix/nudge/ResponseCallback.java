package com.eltenix.nudge;

import org.json.JSONObject;

/**
 * Callback for the result of a server request.
 */
public interface ResponseCallback {
    void onError(String message, int errorType);
    void onResponse(JSONObject obj);
}
