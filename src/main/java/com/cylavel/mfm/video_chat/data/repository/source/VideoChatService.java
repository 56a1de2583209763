package com.cylavel.mfm.video_chat.data.repository.source;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.video_chat.data.model.CallBySessionIdResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallsResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;

import io.reactivex.Single;

/**
 * Source-level contract shared by the network and offline implementations, mirroring VideoChatApi.
 */
public interface VideoChatService {
	v<SettingsResponseApiModel> getSettings();
	v<CallResponseApiModel> getCall(String skillId);
	v<MwResponse> updateCall(String specialistId, int callQuality, String ratingNote);
	v<CallResponseApiModel> joinCall(String callId, String sessionPin);
	v<CallsResponseApiModel> getCalls();
	v<CallBySessionIdResponseApiModel> getCallBySessionId(String sessionId);
	v<MwResponse> sendCallEvent(String callId, String notificationType);
	v<MwResponse> cancelCall(String callId);
}
