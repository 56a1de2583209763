/*
 * Request body for the call-by-session endpoint, carrying a session identifier on top of the
 * BaseAnalyticRequest fields.
 */
package com.cylavel.mfm.video_chat.data.model;

import com.cylavel.mfm.mvp.model.BaseAnalyticRequest;

public class CallBySessionIdRequestApiModel extends BaseAnalyticRequest {

    public String sessionId;

    public CallBySessionIdRequestApiModel(String sessionId) {
        this.sessionId = sessionId;
    }
}
