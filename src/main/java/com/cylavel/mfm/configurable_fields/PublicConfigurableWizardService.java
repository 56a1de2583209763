/*
 * Wraps wizard calls for the sign-in flow, with state held in AuthSessionState. Each request
 * carries the stored nonce, and the reply's nonce replaces it. The step hash from getState, or
 * from the latest next step, is stored in authFlowId and forced onto each submitted step. A step
 * hash mismatch becomes StepHashMismatchError, and a 401 whose body names a reason becomes
 * SessionExpiredException.
 */
package com.cylavel.mfm.configurable_fields;

import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.auth.AuthSessionScoped;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.SessionExpiredException;
import com.cylavel.mfm.auth.json.ErrorResponse;
import com.cylavel.mfm.configurable_fields.json.GetStateResponse;
import com.cylavel.mfm.configurable_fields.json.SubmitStepRequest;
import com.cylavel.mfm.configurable_fields.json.WizardRequest;
import com.cylavel.mfm.configurable_fields.json.WizardResponse;

import javax.inject.Inject;

@AuthSessionScoped
public class PublicConfigurableWizardService
    extends ConfigurableWizardService {

    public static class StepHashMismatchError extends RuntimeException {
        StepHashMismatchError(String stepHash) {
            super("StepHashMismatchError, invalid hash: " + stepHash);
        }
    }

    @Inject
    private AuthSessionState authSession;

    @Inject
    private PublicConfigurableWizardService() {
        super(null);
    }

    @Override
    public <T extends WizardResponse> T execute(String method, WizardRequest request, Class<T> tClass) {
        // The nonce from each reply replaces the stored one, so the next call sends the value the
        // server last issued.
        request.session = authSession.nonce;
        T response = super.execute(method, request, tClass);
        authSession.nonce = response.session;
        return response;
    }

    @Override
    public GetStateResponse getState(String stateId) {
        final GetStateResponse getStateResponse = super.getState(stateId);
        authSession.authFlowId = getStateResponse.step.stepHash;
        return getStateResponse;
    }

    @Override
    public WizardResponse submitStep(SubmitStepRequest request) {
        // Whatever hash the activity set is replaced by the one stored from the last state or step
        // reply.
        request.stepHash = authSession.authFlowId;
        final WizardResponse wizardResponse = super.submitStep(request);
        // A reply without a next step, such as a finished wizard, keeps the previous hash.
        if(wizardResponse.nextStep != null) {
            authSession.authFlowId = wizardResponse.nextStep.stepHash;
        }
        return wizardResponse;
    }

    @Override
    protected void handleApiError(MwResponse.MwError me) {
        if (MwResponse.MwErrorType.WIZARD_STEPHASH_MISMATCH_ERROR.equals(me.type)) {
            throw new StepHashMismatchError(authSession.authFlowId);
        } else {
            super.handleApiError(me);
        }
    }

    @Override
    protected void onError(HttpResponse response) {
        // Only 401 responses are examined here; other statuses return without throwing.
        if (response.statusCode != 401) {
            return;
        }
        final String reason;
        try {
            // A body that fails to parse, or one without a reason, returns without throwing; only
            // a named reason ends the session.
            ErrorResponse errorResponse = fromJsonNode(response.body.closeAndGet(), ErrorResponse.class);
            reason = errorResponse.reason;
            if (reason == null) {
                return;
            }
        } catch (Throwable e) {
            return;
        }
        throw new SessionExpiredException(reason);
    }
}
