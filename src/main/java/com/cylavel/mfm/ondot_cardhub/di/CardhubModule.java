/*
 * Guice module wiring the card hub screen. The presenter contract resolves to CardhubPresenter
 * with one instance per record scope. The domain payload source resolves to the repository with
 * one instance per user scope. CardhubSessionListener comes from an unscoped provider method, so
 * each injection builds a new one.
 */
package com.cylavel.mfm.ondot_cardhub.di;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.ondot_cardhub.CardhubSessionListener;
import com.cylavel.mfm.ondot_cardhub.domain.SsoPayloadSource;
import com.cylavel.mfm.ondot_cardhub.data.repository.SsoPayloadRepositoryImpl;
import com.cylavel.mfm.ondot_cardhub.presentation.contract.CardhubContract;
import com.cylavel.mfm.ondot_cardhub.presentation.presenter.CardhubPresenter;

public class CardhubModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(CardhubContract.CardhubPresenterContract.class)
                .to(CardhubPresenter.class)
                .in(RecordScoped.class);
        bind(SsoPayloadSource.class)
                .to(SsoPayloadRepositoryImpl.class)
                .in(UserScoped.class);
    }

    @Provides
    private CardhubSessionListener provideHelper() {
        return new CardhubSessionListener();
    }
}
