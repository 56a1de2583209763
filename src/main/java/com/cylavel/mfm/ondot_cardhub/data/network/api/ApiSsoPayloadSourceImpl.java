/*
 * Implements the network contract by wrapping the vendor id in a request model and handing the
 * Retrofit call, together with that model, to the inherited sendRequest. The class is annotated
 * user-scoped. Its service arrives by field injection, so fetchSsoPayload works only on an
 * injected instance.
 */
package com.cylavel.mfm.ondot_cardhub.data.network.api;

import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.mvp.BaseApiPresenter;
import com.cylavel.mfm.ondot_cardhub.data.model.GetSsoPayloadRequestApiModel;
import com.cylavel.mfm.ondot_cardhub.data.model.GetSsoPayloadResponseApiModel;

import io.reactivex.Single;

import javax.inject.Inject;

@UserScoped
public class ApiSsoPayloadSourceImpl extends BaseApiPresenter implements ApiSsoPayloadSource {

    @Inject private OndotCardhubMwApiService apiService;

    @Override
    public Single<GetSsoPayloadResponseApiModel> fetchSsoPayload(String vendorId) {
        GetSsoPayloadRequestApiModel model = new GetSsoPayloadRequestApiModel(vendorId);
        // The same model object is used twice: as the POST body of the call and as the second
        // argument to sendRequest.
        return sendRequest(apiService.getSsoPayload(model), model);
    }
}
