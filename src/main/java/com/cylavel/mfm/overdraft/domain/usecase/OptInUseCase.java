/*
 * Use case that opts one account in. The presenter passes execute an OptInRequest that holds the
 * account id, and createSingle unwraps it into the repository call.
 */
package com.cylavel.mfm.overdraft.domain.usecase;

import com.google.inject.Inject;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.mvp.usecase.SingleUseCase;
import com.cylavel.mfm.overdraft.domain.OverdraftRepository;

import io.reactivex.Single;

public class OptInUseCase extends SingleUseCase<MwResponse, OptInUseCase.OptInRequest> {

    @Inject
    private OverdraftRepository repository;

    @Override
    public Single<MwResponse> createSingle(OptInRequest optInRequest) {
        return repository.optIn(optInRequest.accountId);
    }

    /**
     * Parameter object whose only content is the account id; the id is passed on as given, null
     * included.
     */
    public static class OptInRequest {
        public String accountId;

        public OptInRequest(String accountId) {
            this.accountId = accountId;
        }
    }
}
