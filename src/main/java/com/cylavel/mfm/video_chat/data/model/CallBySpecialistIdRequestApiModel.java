/*
 * Request body for the call-by-specialist endpoint.
 */
package com.cylavel.mfm.video_chat.data.model;

import com.cylavel.mfm.mvp.model.BaseAnalyticRequest;

public class CallBySpecialistIdRequestApiModel extends BaseAnalyticRequest {

    /**
     * Sent to VideoChatService/Call/BySpecialistId, so id names the specialist, with skillTitle
     * naming the skill.
     */
    public String id;
    public String skillTitle;

    public CallBySpecialistIdRequestApiModel(String id, String skillTitle) {
        this.id = id;
        this.skillTitle = skillTitle;
    }
}
