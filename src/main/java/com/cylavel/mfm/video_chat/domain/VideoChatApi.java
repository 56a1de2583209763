/*
 * Domain interface for video chat, bound to VideoChatRepository in user scope by VideoChatModule.
 * Each method returns an RxJava Single that emits one response or an error. VideoChatService
 * declares the same methods, and the repository forwards to it.
 */
package com.cylavel.mfm.video_chat.domain;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.video_chat.data.model.CallBySessionIdResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallsResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;

import io.reactivex.Single;

public interface VideoChatApi {
	Single<SettingsResponseApiModel> getSettings();
	Single<CallResponseApiModel> getCall(String skillId);
	Single<MwResponse> updateCall(String specialistId, int callQuality, String ratingNote);
	Single<CallResponseApiModel> joinCall(String callId, String sessionPin);
	Single<CallsResponseApiModel> getCalls();
	Single<CallBySessionIdResponseApiModel> getCallBySessionId(String sessionId);
	Single<MwResponse> sendCallEvent(String callId, String notificationType);
	Single<MwResponse> cancelCall(String callId);
}
