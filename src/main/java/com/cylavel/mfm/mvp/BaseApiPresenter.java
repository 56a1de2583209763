package com.cylavel.mfm.mvp;

import com.cylavel.mfm.MwErrorException;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.MwResponse.MwError;
import com.cylavel.mfm.analytics.AuditingCall;
import com.cylavel.mfm.auth.AuthTokenManager;
import com.cylavel.mfm.mvp.model.BaseAnalyticRequest;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import static com.cylavel.mfm.MwResponse.MwErrorType.MAINTENANCE_MODE_ERROR;
import static com.cylavel.mfm.MwResponse.MwErrorType.USER_LOCKOUT_ERROR;

/**
 * Base class for all presenters that make Retrofit API requests.
 * <p>
 * Subclasses can send network requests by calling {@link #sendRequest} or
 * {@link #handleResponse} (for non-analytical IWS calls).
 */
public abstract class BaseApiPresenter {
    @Inject private ErrorBus errors;
    @Inject @Named("Retrofit") private AuditingCall auditingCall;
    @Inject private AuthTokenManager authTokenManager;

    /**
     * Returns a wrapped {@link Single} that will automatically check for response errors.
     *
     * @param observable network call (may not be null)
     * @param <T>        response type
     * @return observable that will emit error to the UI if any
     */
    protected <T extends MwResponse> Single<T> handleResponse(Single<T> observable) {
        return sendRequest(observable, null);
    }

    /**
     * Returns a wrapped {@link Single} that will automatically check for response errors.
     * If an analytic call is provided, the request using that call instead.
     *
     * @param observable      network call (may not be null)
     * @param analyticRequest analytic call. If provided, {@code observable} will be wrapped with
     *                        that analytic call.
     * @param <T>             response type
     * @return observable that will emit error to the UI if any
     */
    protected <T extends MwResponse, U extends BaseAnalyticRequest> Single<T> sendRequest(
        Single<T> observable, @Nullable U analyticRequest) {
        // With an analytic request, the error check runs inside the auditing call using the
        // current access token and session key. Without one, only the error check is applied.
        if (analyticRequest != null) {
            // The cast is unchecked because execute and handleErrors work on raw Single types.
            return (Single<T>) auditingCall.execute(authTokenManager.getAccessToken(),
                authTokenManager.getSessionKey(),
                analyticRequest, () -> handleErrors(observable));
        } else {
            return applyErrorCheck(observable);
        }
    }

    /**
     * Raw-typed bridge so the error check can be passed as the supplier for the auditing call.
     */
    private Single handleErrors(Single observable) {
        return applyErrorCheck(observable);
    }

    /**
     * Applies logic for checking for errors from each response. This will emit any response error
     * to {@link ErrorBus} for action elsewhere. User lockout and maintenance mode errors still pass
     * the original response on; any other error fails the request with {@link MwErrorException}.
     */
    private <T extends MwResponse> Single<T> applyErrorCheck(final Single<T> observable) {
        return observable.flatMap(this::checkResponseError);
    }

    /**
     * Every error is sent to the ErrorBus first, so session listeners react even when the request
     * then fails. Lockout and maintenance errors still emit the response itself, so callers must
     * handle a response whose error is set. A response with no error passes through unchanged.
     */
    private SingleSource checkResponseError(final MwResponse response) {
        final MwError error = response.error;
        if (error != null) {
            errors.emitError(error);
            if (!USER_LOCKOUT_ERROR.equals(error.type) &&
                !MAINTENANCE_MODE_ERROR.equals(error.type)) {
                return Single.error(new MwErrorException(error));
            }
        }
        return Single.just(response);
    }
}
