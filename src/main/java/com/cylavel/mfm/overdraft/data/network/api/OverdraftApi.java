/*
 * Network-facing contract for reading overdraft settings and switching one account in or out, each
 * as a reactive call with a single result.
 */
package com.cylavel.mfm.overdraft.data.network.api;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.overdraft.data.model.SettingsResponseApiModel;

import io.reactivex.Single;

public interface OverdraftApi {

    Single<SettingsResponseApiModel> getSettings();

    Single<MwResponse> optIn(String accountId);

    Single<MwResponse> optOut(String accountId);
}
