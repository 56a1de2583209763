/*
 * Returns chat data sources from injected Providers. The choice is made by network connectivity in
 * getDataSource and by the caller in the other two getters.
 */
package com.cylavel.mfm.live_chat.data.repository.source;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.auth.MemberScoped;

import javax.inject.Inject;
import javax.inject.Provider;

@MemberScoped
public class ChatDataSourceProvider {

    @Inject
    private Provider<RemoteChatDataSource> remoteProvider;

    @Inject
    private Provider<OfflineChatDataSource> offlineProvider;

    // Remote source while connected, offline source otherwise
    public ChatDataSource getDataSource() {
        // Connectivity is checked at call time only. A source obtained earlier is not swapped if
        // the network state changes later.
        return AndroidUtils.isNetworkConnected() ? remoteProvider.get() : offlineProvider.get();
    }

    public ChatDataSource getRemoteDataSource() {
        return remoteProvider.get();
    }

    public ChatDataSource getOfflineDataSource() {
        return offlineProvider.get();
    }
}
