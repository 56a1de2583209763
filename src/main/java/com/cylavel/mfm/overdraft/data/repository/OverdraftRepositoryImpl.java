package com.cylavel.mfm.overdraft.data.repository;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.overdraft.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.overdraft.data.repository.datasource.OverdraftDataSourceProvider;
import com.cylavel.mfm.overdraft.domain.OverdraftRepository;

import io.reactivex.v;

import javax.inject.Inject;

/**
 * Every call fetches a data source from the provider, so each request may use a new instance.
 */
public class OverdraftRepositoryImpl implements OverdraftRepository {

    @Inject
    private OverdraftDataSourceProvider dataSourceProvider;

    @Override
    public v<SettingsResponseApiModel> getSettings() {
        return dataSourceProvider.getDataSource().getSettings();
    }

    @Override
    public v<MwResponse> optIn(String accountId) {
        return dataSourceProvider.getDataSource().optIn(accountId);
    }

    @Override
    public v<MwResponse> optOut(String accountId) {
        return dataSourceProvider.getDataSource().optOut(accountId);
    }
}
