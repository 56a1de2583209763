/*
 * Data-layer contract that the repository obtains from the provider and delegates each fetch to.
 */
package com.cylavel.mfm.ondot_cardhub.data.repository.source;

import com.cylavel.mfm.ondot_cardhub.data.model.GetSsoPayloadResponseApiModel;

import io.reactivex.Single;

public interface SsoPayloadDataSource {

    Single<GetSsoPayloadResponseApiModel> fetchSsoPayload(String vendorId);

}
