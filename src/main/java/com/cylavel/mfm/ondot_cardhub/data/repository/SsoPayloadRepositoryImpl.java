/*
 * Domain-side payload source that asks the provider for a data source on every call and returns
 * that source's Single unchanged. The module binds it in user scope, so the same provider field
 * serves all calls for a user.
 */
package com.cylavel.mfm.ondot_cardhub.data.repository;

import com.cylavel.mfm.ondot_cardhub.domain.SsoPayloadSource;
import com.cylavel.mfm.ondot_cardhub.data.repository.source.SsoDataSourceProvider;
import com.cylavel.mfm.ondot_cardhub.data.model.GetSsoPayloadResponseApiModel;

import io.reactivex.Single;

import javax.inject.Inject;

public class SsoPayloadRepositoryImpl implements SsoPayloadSource {

    @Inject private SsoDataSourceProvider dataSourceProvider;

    @Override
    public Single<GetSsoPayloadResponseApiModel> fetchSsoPayload(String vendorId) {
        return dataSourceProvider.getDataSource().fetchSsoPayload(vendorId);
    }
}
