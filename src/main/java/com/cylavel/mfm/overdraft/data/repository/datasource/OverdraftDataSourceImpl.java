/*
 * Remote data source that forwards each call straight to the injected OverdraftApi, with no
 * caching or mapping.
 */
package com.cylavel.mfm.overdraft.data.repository.datasource;

import com.google.inject.Inject;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.overdraft.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.overdraft.data.network.api.OverdraftApi;

import io.reactivex.Single;

public class OverdraftDataSourceImpl implements OverdraftDataSource {

    /**
     * Resolved through the OverdraftApi binding in OverdraftApiModule, which points at
     * OverdraftApiImpl.
     */
    @Inject
    private OverdraftApi api;

    @Override
    public Single<SettingsResponseApiModel> getSettings() {
        return api.getSettings();
    }

    @Override
    public Single<MwResponse> optIn(String s) {
        return api.optIn(s);
    }

    @Override
    public Single<MwResponse> optOut(String s) {
        return api.optOut(s);
    }
}
