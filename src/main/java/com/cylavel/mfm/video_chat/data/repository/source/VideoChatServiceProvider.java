/*
 * Chooses between the network and offline video chat services at the time of each call.
 */
package com.cylavel.mfm.video_chat.data.repository.source;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.auth.UserScoped;

import javax.inject.Inject;
import javax.inject.Provider;

@UserScoped
public class VideoChatServiceProvider {
	@Inject
	private Provider<OfflineVideoChatService> offlineServiceProvider;
	@Inject
	private Provider<NetworkVideoChatService> networkServiceProvider;

	public VideoChatService getService() {
		// Connectivity is read on each call. A service obtained earlier is not replaced if the
		// connection changes afterwards.
		return (AndroidUtils.isNetworkConnected() ? networkServiceProvider : offlineServiceProvider).get();
	}

	public VideoChatService getNetworkService() {
		return networkServiceProvider.get();
	}

	public VideoChatService getOfflineService() {
		return offlineServiceProvider.get();
	}
}
