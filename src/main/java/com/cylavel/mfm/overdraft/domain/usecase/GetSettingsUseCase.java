/*
 * Use case with no parameter that fetches the overdraft settings. The presenter runs it through
 * the base class execute method with an observer, and createSingle supplies the Single from the
 * repository.
 */
package com.cylavel.mfm.overdraft.domain.usecase;

import com.google.inject.Inject;
import com.cylavel.mfm.mvp.usecase.NoParamSingleUseCase;
import com.cylavel.mfm.overdraft.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.overdraft.domain.OverdraftRepository;

import io.reactivex.Single;

public class GetSettingsUseCase extends NoParamSingleUseCase<SettingsResponseApiModel> {

    @Inject
    private OverdraftRepository repository;

    @Override
    public Single<SettingsResponseApiModel> createSingle() {
        return repository.getSettings();
    }
}
