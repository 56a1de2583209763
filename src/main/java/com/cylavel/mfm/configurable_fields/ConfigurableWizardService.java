/*
 * Sends the reset, getState and submitStep wizard calls to the "ConfigurableWizardService"
 * endpoint. Each call is a JSON post named by its method, and the reply is mapped into the
 * requested response type. Server validation errors become a ValidationFailedException with one
 * FieldError per reported property, which the wizard activities show on matching fields or in a
 * dialog.
 */
package com.cylavel.mfm.configurable_fields;

import com.cylavel.common.lang.http.RequestInterceptor;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.configurable_fields.json.GetStateResponse;
import com.cylavel.mfm.configurable_fields.json.SubmitStepRequest;
import com.cylavel.mfm.configurable_fields.json.WizardRequest;
import com.cylavel.mfm.configurable_fields.json.WizardResponse;

import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

@MemberScoped
public class ConfigurableWizardService extends MfmBaseRequest {

    @Inject
    private ConfigurableWizardService() {
        super("ConfigurableWizardService");
    }

    /**
     * Lets a caller supply a request interceptor; PublicConfigurableWizardService passes null.
     */
    ConfigurableWizardService(@Nullable RequestInterceptor interceptor) {
        super("ConfigurableWizardService", interceptor);
    }

    public WizardResponse reset(String stateId) {
        return execute(
            "reset",
            new WizardRequest(stateId),
            WizardResponse.class
        );
    }

    public GetStateResponse getState(String stateId) {
        return execute(
            "getState",
            new WizardRequest(stateId),
            GetStateResponse.class
        );
    }

    public WizardResponse submitStep(SubmitStepRequest request) {
        return execute("submitStep", request, WizardResponse.class);
    }

    /**
     * All three calls pass through here, so a subclass overriding it wraps every request and reply
     * in one place.
     */
    public <T extends WizardResponse> T execute(String method, WizardRequest request, Class<T> tClass) {
        return fromJsonNode(postJson(null, method, toJsonObject(request)), tClass);
    }

    @Override
    protected void handleApiError(MwResponse.MwError me) {
        // Only a validation error whose details are a JSON object is converted; any other error
        // goes to the base handling.
        if (MwResponse.MwErrorType.WIZARD_VALIDATION_ERROR.equals(me.type)
            && me.details != null && me.details.isObject()) {
            ValidationErrorDetails details = fromJsonNode(me.details, ValidationErrorDetails.class);
            ValidationFailedException vfe = new ValidationFailedException();
            for (MwResponse.ErrorDetails error : details.errors) {
                // Each server entry keeps its propertyName and errorMessage; a null propertyName
                // sends the message to the activity's error dialog.
                vfe.errors.add(new ValidationFailedException.FieldError(error.propertyName, error.errorMessage));
            }
            throw vfe;
        }
        super.handleApiError(me);
    }

    /**
     * Shape of the validation error details in the JSON reply.
     */
    public static class ValidationErrorDetails {
        public List<MwResponse.ErrorDetails> errors;
    }
}
