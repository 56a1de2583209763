package com.cylavel.mfm.video_chat.data.repository.source;

import com.cylavel.common.lang.http.NoInternetConnectionException;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.video_chat.data.base.VideoChatBase;
import com.cylavel.mfm.video_chat.data.model.CallBySessionIdResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallsResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;

import io.reactivex.v;

import javax.inject.Inject;

@UserScoped
public class OfflineVideoChatService implements VideoChatService {
	@Inject
	private VideoChatBase localSource;

	@Override
	public v<CallResponseApiModel> getCall(String skillId) {
		return v.a(new NoInternetConnectionException());
	}

	@Override
	public v<CallResponseApiModel> joinCall(String callId, String sessionPin) {
		return v.a(new NoInternetConnectionException());
	}

	@Override
	public v<CallBySessionIdResponseApiModel> getCallBySessionId(String sessionId) {
		return v.a(new NoInternetConnectionException());
	}

	@Override
	public v<MwResponse> sendCallEvent(String callId, String notificationType) {
		return v.a(new NoInternetConnectionException());
	}

	@Override
	public v<MwResponse> cancelCall(String callId) {
		return v.a(new NoInternetConnectionException());
	}

	@Override
	public v<SettingsResponseApiModel> getSettings() {
		return v.a(new NoInternetConnectionException());
	}

	@Override
	public v<CallsResponseApiModel> getCalls() {
		return v.a(new NoInternetConnectionException());
	}

	@Override
	public v<MwResponse> updateCall(String specialistId, int callQuality, String ratingNote) {
		return v.a(new NoInternetConnectionException());
	}
}
