/*
 * Domain contract the use case fetches through; the module binds it to the user-scoped repository.
 */
package com.cylavel.mfm.ondot_cardhub.domain;

import com.cylavel.mfm.ondot_cardhub.data.model.GetSsoPayloadResponseApiModel;

import io.reactivex.Single;

public interface SsoPayloadSource {
    Single<GetSsoPayloadResponseApiModel> fetchSsoPayload(String vendorId);
}
