/*
 * Repository used by the use cases. Each call asks the provider for a data source at that moment
 * and forwards to it unchanged, so the repository keeps no data of its own.
 */
package com.cylavel.mfm.overdraft.data.repository;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.overdraft.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.overdraft.data.repository.datasource.OverdraftDataSourceProvider;
import com.cylavel.mfm.overdraft.domain.OverdraftRepository;

import io.reactivex.Single;

import javax.inject.Inject;

public class OverdraftRepositoryImpl implements OverdraftRepository {

    /**
     * Queried on every call instead of caching one data source, so any choice the provider makes
     * applies per request.
     */
    @Inject
    private OverdraftDataSourceProvider dataSourceProvider;

    @Override
    public Single<SettingsResponseApiModel> getSettings() {
        return dataSourceProvider.getDataSource().getSettings();
    }

    @Override
    public Single<MwResponse> optIn(String accountId) {
        return dataSourceProvider.getDataSource().optIn(accountId);
    }

    @Override
    public Single<MwResponse> optOut(String accountId) {
        return dataSourceProvider.getDataSource().optOut(accountId);
    }
}
