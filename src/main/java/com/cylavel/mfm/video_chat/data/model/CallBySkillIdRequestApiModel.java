/*
 * Request body holding one id, sent to start a call by skill and carrying the analytic base
 * fields.
 */
package com.cylavel.mfm.video_chat.data.model;

import com.cylavel.mfm.mvp.model.BaseAnalyticRequest;

/**
 * Request body for calling any specialist with the given skill.
 */
public class CallBySkillIdRequestApiModel extends BaseAnalyticRequest {

    /**
     * The skill id, read from SpecialistSkill's id.
     */
    public String id;

    public CallBySkillIdRequestApiModel(String id) {
        this.id = id;
    }
}
