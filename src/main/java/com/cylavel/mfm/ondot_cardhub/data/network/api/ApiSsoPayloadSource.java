/*
 * Network-level contract for fetching the SSO payload for a vendor id as a single-result stream;
 * the remote data source calls it.
 */
package com.cylavel.mfm.ondot_cardhub.data.network.api;

import com.cylavel.mfm.ondot_cardhub.data.model.GetSsoPayloadResponseApiModel;

import io.reactivex.Single;

public interface ApiSsoPayloadSource {
    Single<GetSsoPayloadResponseApiModel> fetchSsoPayload(String vendorId);
}
