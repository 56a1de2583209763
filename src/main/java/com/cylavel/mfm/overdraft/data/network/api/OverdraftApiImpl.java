/*
 * Implements the network contract by wrapping the Retrofit service calls in the base class
 * helpers. The settings read goes through handleResponse. Opt-in and opt-out each build one
 * request model and pass it to sendRequest together with the call that sends it.
 */
package com.cylavel.mfm.overdraft.data.network.api;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.mvp.BaseApiPresenter;
import com.cylavel.mfm.overdraft.data.model.OptInOutRequestApiModel;
import com.cylavel.mfm.overdraft.data.model.SettingsResponseApiModel;

import io.reactivex.Single;

import javax.inject.Inject;

@UserScoped
public class OverdraftApiImpl extends BaseApiPresenter implements OverdraftApi {

    /**
     * Supplied by the user-scoped provider method in OverdraftApiModule.
     */
    @Inject
    private OverdraftMwApiService service;

    @Override
    public Single<SettingsResponseApiModel> getSettings() {
        return handleResponse(service.getSettings());
    }

    @Override
    public Single<MwResponse> optIn(String accountId) {
        OptInOutRequestApiModel request = new OptInOutRequestApiModel(accountId);
        return sendRequest(service.optIn(request), request);
    }

    @Override
    public Single<MwResponse> optOut(String accountId) {
        OptInOutRequestApiModel request = new OptInOutRequestApiModel(accountId);
        return sendRequest(service.optOut(request), request);
    }
}
