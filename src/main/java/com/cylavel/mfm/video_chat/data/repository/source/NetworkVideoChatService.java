/*
 * Network-backed video chat service. Each request goes to the injected remote API, and that Single
 * is returned unchanged, with no caching, retry or mapping added. Some interface methods map onto
 * remote methods with other names, and those are noted at each method.
 */
package com.cylavel.mfm.video_chat.data.repository.source;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.video_chat.data.model.CallBySessionIdResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallsResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.video_chat.data.network.api.VideoChatRemoteApi;

import io.reactivex.Single;

import javax.inject.Inject;

@UserScoped
public class NetworkVideoChatService implements VideoChatService {
	@Inject
	private VideoChatRemoteApi remoteApi;

	@Override
	public Single<CallResponseApiModel> getCall(String skillId) {
		return remoteApi.callBySkillId(skillId);
	}

	@Override
	public Single<CallResponseApiModel> joinCall(String callId, String sessionPin) {
		// Joining a call goes through the remote callBySpecialistId, passing the call id and the
		// session pin.
		return remoteApi.callBySpecialistId(callId, sessionPin);
	}

	@Override
	public Single<CallBySessionIdResponseApiModel> getCallBySessionId(String sessionId) {
		return remoteApi.callBySessionId(sessionId);
	}

	@Override
	public Single<MwResponse> sendCallEvent(String callId, String notificationType) {
		// A call event is sent through the remote cancelCall, passing the notification type along.
		return remoteApi.cancelCall(callId, notificationType);
	}

	@Override
	public Single<MwResponse> cancelCall(String callId) {
		// Cancelling a call maps to the remote endCall.
		return remoteApi.endCall(callId);
	}

	@Override
	public Single<SettingsResponseApiModel> getSettings() {
		return remoteApi.getSettings();
	}

	@Override
	public Single<CallsResponseApiModel> getCalls() {
		return remoteApi.getCalls();
	}

	@Override
	public Single<MwResponse> updateCall(String specialistId, int callQuality, String ratingNote) {
		// Updating a call submits the rating through the remote rateCall.
		return remoteApi.rateCall(specialistId, callQuality, ratingNote);
	}
}
