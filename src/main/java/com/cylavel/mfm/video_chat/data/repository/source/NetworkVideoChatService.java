package com.cylavel.mfm.video_chat.data.repository.source;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.video_chat.data.model.CallBySessionIdResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallsResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.video_chat.data.network.api.VideoChatRemoteApi;

import io.reactivex.v;

import javax.inject.Inject;

@UserScoped
public class NetworkVideoChatService implements VideoChatService {
	@Inject
	private VideoChatRemoteApi remoteApi;

	@Override
	public v<CallResponseApiModel> getCall(String skillId) {
		return remoteApi.callBySkillId(skillId);
	}

	@Override
	public v<CallResponseApiModel> joinCall(String callId, String sessionPin) {
		return remoteApi.callBySpecialistId(callId, sessionPin);
	}

	@Override
	public v<CallBySessionIdResponseApiModel> getCallBySessionId(String sessionId) {
		return remoteApi.callBySessionId(sessionId);
	}

	@Override
	public v<MwResponse> sendCallEvent(String callId, String notificationType) {
		// sendCallEvent goes to the remote cancelCall with the notification type.
		return remoteApi.cancelCall(callId, notificationType);
	}

	@Override
	public v<MwResponse> cancelCall(String callId) {
		return remoteApi.endCall(callId);
	}

	@Override
	public v<SettingsResponseApiModel> getSettings() {
		return remoteApi.getSettings();
	}

	@Override
	public v<CallsResponseApiModel> getCalls() {
		return remoteApi.getCalls();
	}

	@Override
	public v<MwResponse> updateCall(String specialistId, int callQuality, String ratingNote) {
		return remoteApi.rateCall(specialistId, callQuality, ratingNote);
	}
}
