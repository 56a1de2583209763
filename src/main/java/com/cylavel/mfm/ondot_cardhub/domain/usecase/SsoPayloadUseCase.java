/*
 * Single-result use case that turns a Params holding the vendor id into a payload fetch from the
 * injected domain source. The presenter calls the inherited execute with an observer and Params,
 * and createSingle is the override that supplies the Single for those Params.
 */
package com.cylavel.mfm.ondot_cardhub.domain.usecase;

import com.google.inject.Inject;
import com.cylavel.mfm.mvp.usecase.SingleUseCase;
import com.cylavel.mfm.ondot_cardhub.domain.SsoPayloadSource;
import com.cylavel.mfm.ondot_cardhub.data.model.GetSsoPayloadResponseApiModel;

import io.reactivex.Single;

public class SsoPayloadUseCase extends SingleUseCase<GetSsoPayloadResponseApiModel, SsoPayloadUseCase.Params> {

    @Inject private SsoPayloadSource repository;

    @Override public Single<GetSsoPayloadResponseApiModel> createSingle(Params params) {
        return repository.fetchSsoPayload(params.vendorId);
    }

    /**
     * Plain holder; a null vendor id is passed through unchecked into the request body.
     */
    public static class Params {
        public String vendorId;

        public Params(String vendorId) {
            this.vendorId = vendorId;
        }
    }
}
