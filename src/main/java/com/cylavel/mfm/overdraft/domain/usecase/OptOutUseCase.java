/*
 * Use case that opts one account out. The presenter passes execute an OptOutRequest that holds the
 * account id, and createSingle unwraps it into the repository call.
 */
package com.cylavel.mfm.overdraft.domain.usecase;

import com.google.inject.Inject;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.mvp.usecase.SingleUseCase;
import com.cylavel.mfm.overdraft.domain.OverdraftRepository;

import io.reactivex.Single;

public class OptOutUseCase extends SingleUseCase<MwResponse, OptOutUseCase.OptOutRequest> {

    @Inject
    private OverdraftRepository repository;

    @Override
    public Single<MwResponse> createSingle(OptOutRequest optOutRequest) {
        return repository.optOut(optOutRequest.accountId);
    }

    /**
     * Parameter object whose only content is the account id; the id is passed on as given, null
     * included.
     */
    public static class OptOutRequest {
        public String accountId;

        public OptOutRequest(String accountId) {
            this.accountId = accountId;
        }
    }
}
