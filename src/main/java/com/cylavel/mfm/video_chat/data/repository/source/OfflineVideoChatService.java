/*
 * Service used while the device has no network connection. Each method returns a Single that
 * signals NoInternetConnectionException to its subscriber and makes no request.
 * VideoChatServiceProvider hands out this service from getService whenever no network is
 * connected.
 */
package com.cylavel.mfm.video_chat.data.repository.source;

import com.cylavel.common.lang.http.NoInternetConnectionException;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.video_chat.data.base.VideoChatBase;
import com.cylavel.mfm.video_chat.data.model.CallBySessionIdResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallsResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;

import io.reactivex.Single;

import javax.inject.Inject;

@UserScoped
public class OfflineVideoChatService implements VideoChatService {
	@Inject
	private VideoChatBase localSource;

	@Override
	public Single<CallResponseApiModel> getCall(String skillId) {
		// Single.error creates the exception now but delivers it only on subscription, so nothing
		// is thrown when the method is called.
		return Single.error(new NoInternetConnectionException());
	}

	@Override
	public Single<CallResponseApiModel> joinCall(String callId, String sessionPin) {
		return Single.error(new NoInternetConnectionException());
	}

	@Override
	public Single<CallBySessionIdResponseApiModel> getCallBySessionId(String sessionId) {
		return Single.error(new NoInternetConnectionException());
	}

	@Override
	public Single<MwResponse> sendCallEvent(String callId, String notificationType) {
		return Single.error(new NoInternetConnectionException());
	}

	@Override
	public Single<MwResponse> cancelCall(String callId) {
		return Single.error(new NoInternetConnectionException());
	}

	@Override
	public Single<SettingsResponseApiModel> getSettings() {
		return Single.error(new NoInternetConnectionException());
	}

	@Override
	public Single<CallsResponseApiModel> getCalls() {
		return Single.error(new NoInternetConnectionException());
	}

	@Override
	public Single<MwResponse> updateCall(String specialistId, int callQuality, String ratingNote) {
		// Like every method here, this ignores its arguments. A rating submitted offline fails and
		// is not kept for later.
		return Single.error(new NoInternetConnectionException());
	}
}
