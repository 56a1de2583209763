/*
 * Guice bindings for the presentation and domain layers. The presenter lives in record scope, so
 * each record gets its own instance with its own account state, while one repository is shared
 * across the user scope.
 */
package com.cylavel.mfm.overdraft.di;

import com.google.inject.AbstractModule;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.overdraft.data.repository.OverdraftRepositoryImpl;
import com.cylavel.mfm.overdraft.domain.OverdraftRepository;
import com.cylavel.mfm.overdraft.presentation.contract.OverdraftContract;
import com.cylavel.mfm.overdraft.presentation.presenter.OverdraftPresenterImpl;

public class OverdraftPresentationModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(OverdraftContract.OverdraftPresenter.class).to(OverdraftPresenterImpl.class).in(RecordScoped.class);
        bind(OverdraftRepository.class).to(OverdraftRepositoryImpl.class).in(UserScoped.class);
    }
}
