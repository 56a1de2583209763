/*
 * Data source contract that mirrors the repository; the string argument is the account id passed
 * through from the repository.
 */
package com.cylavel.mfm.overdraft.data.repository.datasource;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.overdraft.data.model.SettingsResponseApiModel;

import io.reactivex.Single;

public interface OverdraftDataSource {

    Single<SettingsResponseApiModel> getSettings();

    Single<MwResponse> optIn(String s);

    Single<MwResponse> optOut(String s);
}
