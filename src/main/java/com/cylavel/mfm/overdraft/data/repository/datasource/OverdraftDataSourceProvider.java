/*
 * Gives the repository a data source by asking an injected Provider for OverdraftDataSourceImpl on
 * each getDataSource call.
 */
package com.cylavel.mfm.overdraft.data.repository.datasource;

import com.cylavel.mfm.auth.UserScoped;

import javax.inject.Inject;
import javax.inject.Provider;

@UserScoped
public class OverdraftDataSourceProvider {

    @Inject
    private Provider<OverdraftDataSourceImpl> provider;

    public OverdraftDataSource getDataSource() {
        return provider.get();
    }
}
