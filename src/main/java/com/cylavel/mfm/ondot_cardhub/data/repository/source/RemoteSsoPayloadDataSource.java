/*
 * Remote data source that passes each fetch straight to the injected network-level source and
 * returns its Single unchanged. It is the type SsoDataSourceProvider hands out, so every
 * repository fetch runs through here.
 */
package com.cylavel.mfm.ondot_cardhub.data.repository.source;

import com.google.inject.Inject;
import com.cylavel.mfm.ondot_cardhub.data.model.GetSsoPayloadResponseApiModel;
import com.cylavel.mfm.ondot_cardhub.data.network.api.ApiSsoPayloadSource;

import io.reactivex.Single;

public class RemoteSsoPayloadDataSource implements SsoPayloadDataSource {

    @Inject private ApiSsoPayloadSource apiSource;

    @Override
    public Single<GetSsoPayloadResponseApiModel> fetchSsoPayload(String vendorId) {
        return apiSource.fetchSsoPayload(vendorId);
    }
}
