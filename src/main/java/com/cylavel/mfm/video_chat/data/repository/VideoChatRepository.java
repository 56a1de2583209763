/*
 * Implements the domain video chat API by forwarding each method to a service taken from the
 * injected provider. Most methods use the connectivity-dependent service. When the device is
 * offline, that service returns a NoInternetConnectionException error at once. Sending a call
 * event and cancelling a call always use the network service.
 */
package com.cylavel.mfm.video_chat.data.repository;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.video_chat.data.model.CallBySessionIdResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallsResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.video_chat.data.repository.source.VideoChatServiceProvider;
import com.cylavel.mfm.video_chat.domain.VideoChatApi;

import io.reactivex.Single;

import javax.inject.Inject;

public class VideoChatRepository implements VideoChatApi {

	@Inject
	private VideoChatServiceProvider serviceProvider;

	@Override
	public Single<CallResponseApiModel> getCall(String skillId) {
		// The service is resolved on every call, so a change in connectivity between calls selects
		// a different service.
		return serviceProvider.getService().getCall(skillId);
	}

	@Override
	public Single<CallResponseApiModel> joinCall(String callId, String sessionPin) {
		return serviceProvider.getService().joinCall(callId, sessionPin);
	}

	@Override
	public Single<CallBySessionIdResponseApiModel> getCallBySessionId(String sessionId) {
		return serviceProvider.getService().getCallBySessionId(sessionId);
	}

	@Override
	public Single<MwResponse> sendCallEvent(String callId, String notificationType) {
		// Uses the network service even when offline, so the request is attempted rather than
		// failing up front. cancelCall below does the same.
		return serviceProvider.getNetworkService().sendCallEvent(callId, notificationType);
	}

	@Override
	public Single<MwResponse> cancelCall(String callId) {
		return serviceProvider.getNetworkService().cancelCall(callId);
	}

	@Override
	public Single<SettingsResponseApiModel> getSettings() {
		return serviceProvider.getService().getSettings();
	}

	@Override
	public Single<CallsResponseApiModel> getCalls() {
		return serviceProvider.getService().getCalls();
	}

	@Override
	public Single<MwResponse> updateCall(String specialistId, int callQuality, String ratingNote) {
		return serviceProvider.getService().updateCall(specialistId, callQuality, ratingNote);
	}
}
