package com.cylavel.mfm.video_chat.data.repository;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.video_chat.data.model.CallBySessionIdResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallsResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.video_chat.data.repository.source.VideoChatServiceProvider;
import com.cylavel.mfm.video_chat.domain.VideoChatApi;

import io.reactivex.v;

import javax.inject.Inject;

/**
 * Picks the service per call. Reads go through the connectivity-aware service, while sendCallEvent
 * and cancelCall always use the network service, even when offline.
 */
public class VideoChatRepository implements VideoChatApi {

	@Inject
	private VideoChatServiceProvider serviceProvider;

	@Override
	public v<CallResponseApiModel> getCall(String skillId) {
		return serviceProvider.getService().getCall(skillId);
	}

	@Override
	public v<CallResponseApiModel> joinCall(String callId, String sessionPin) {
		return serviceProvider.getService().joinCall(callId, sessionPin);
	}

	@Override
	public v<CallBySessionIdResponseApiModel> getCallBySessionId(String sessionId) {
		return serviceProvider.getService().getCallBySessionId(sessionId);
	}

	@Override
	public v<MwResponse> sendCallEvent(String callId, String notificationType) {
		// Always uses the network service, so this call is attempted without a connectivity check.
		return serviceProvider.getNetworkService().sendCallEvent(callId, notificationType);
	}

	@Override
	public v<MwResponse> cancelCall(String callId) {
		return serviceProvider.getNetworkService().cancelCall(callId);
	}

	@Override
	public v<SettingsResponseApiModel> getSettings() {
		return serviceProvider.getService().getSettings();
	}

	@Override
	public v<CallsResponseApiModel> getCalls() {
		return serviceProvider.getService().getCalls();
	}

	@Override
	public v<MwResponse> updateCall(String specialistId, int callQuality, String ratingNote) {
		return serviceProvider.getService().updateCall(specialistId, callQuality, ratingNote);
	}
}
