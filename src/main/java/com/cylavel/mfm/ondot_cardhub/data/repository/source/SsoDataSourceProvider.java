/*
 * User-scoped chooser of the payload data source; it returns the remote source, obtained from a
 * Provider each time getDataSource is called.
 */
package com.cylavel.mfm.ondot_cardhub.data.repository.source;

import com.cylavel.mfm.auth.UserScoped;

import javax.inject.Inject;
import javax.inject.Provider;

@UserScoped
public class SsoDataSourceProvider {

    @Inject private Provider<RemoteSsoPayloadDataSource> remoteDataSourceProvider;

    public SsoPayloadDataSource getDataSource() {
        return remoteDataSourceProvider.get();
    }
}
