package com.cylavel.mfm.video_chat.data.network.api;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.video_chat.data.model.CallBySessionIdResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallsResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;

import io.reactivex.v;

/**
 * API for video chat.
 */
public interface VideoChatRemoteApi {

    /**
     * Wraps the network service so callers pass plain values instead of request models.
     */
    v<SettingsResponseApiModel> getSettings();

    v<CallResponseApiModel> callBySkillId(String id);

    v<MwResponse> rateCall(String videoRoomId, int rate, String rateMessage);

    v<CallResponseApiModel> callBySpecialistId(String id, String skillTitle);

    v<CallsResponseApiModel> getCalls();

    v<CallBySessionIdResponseApiModel> callBySessionId(String id);

    /**
     * request is the video room id; taskId comes from the call response.
     */
    v<MwResponse> cancelCall(String request, String taskId);

    /**
     * request is the video room id of the connected call.
     */
    v<MwResponse> endCall(String request);
}
