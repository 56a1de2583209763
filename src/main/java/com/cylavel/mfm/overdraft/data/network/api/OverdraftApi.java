package com.cylavel.mfm.overdraft.data.network.api;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.overdraft.data.model.SettingsResponseApiModel;

import io.reactivex.Single;

/**
 * Network facade that turns an account id into a request.
 */
public interface OverdraftApi {

    v<SettingsResponseApiModel> getSettings();

    v<MwResponse> optIn(String accountId);

    v<MwResponse> optOut(String accountId);
}
