package com.cylavel.mfm.overdraft.data.repository.datasource;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.overdraft.data.model.SettingsResponseApiModel;

import io.reactivex.Single;

/**
 * Source of overdraft data; the string argument is the account id.
 */
public interface OverdraftDataSource {

    v<SettingsResponseApiModel> getSettings();

    v<MwResponse> optIn(String s);

    v<MwResponse> optOut(String s);
}
