/*
 * Lists the video chat calls as single-result reactive requests: reading settings and past calls,
 * starting a call by skill, specialist or session, cancelling or ending a call, and rating it.
 * Each method yields one response or one error.
 */
package com.cylavel.mfm.video_chat.data.network.api;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.video_chat.data.model.CallBySessionIdResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallsResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;

import io.reactivex.Single;

/**
 * API for video chat.
 */
public interface VideoChatRemoteApi {

    /**
     * Wraps the network service so callers pass plain values instead of request models.
     */
    Single<SettingsResponseApiModel> getSettings();

    /**
     * id is a skill id; any specialist with that skill may answer.
     */
    Single<CallResponseApiModel> callBySkillId(String id);

    /**
     * rate and rateMessage are passed through as given; no range is enforced here.
     */
    Single<MwResponse> rateCall(String videoRoomId, int rate, String rateMessage);

    /**
     * skillTitle goes along with the specialist id in the request.
     */
    Single<CallResponseApiModel> callBySpecialistId(String id, String skillTitle);

    Single<CallsResponseApiModel> getCalls();

    /**
     * id is a session id; the response type differs from the other call methods.
     */
    Single<CallBySessionIdResponseApiModel> callBySessionId(String id);

    /**
     * request is the video room id; taskId comes from the call response.
     */
    Single<MwResponse> cancelCall(String request, String taskId);

    /**
     * request is the video room id of the connected call.
     */
    Single<MwResponse> endCall(String request);
}
