/*
 * Sends the result of a quick login biometric check to the server's Authenticate call on the
 * ExternalSystemQuickLogin client, using a bearer auth interceptor. authenticate builds the JSON
 * fields from the push payload and the status, and parses the reply into an AuthenticateResponse.
 */
package com.cylavel.mfm.quick_login;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.mfm.MwApiClient;
import com.cylavel.mfm.auth.BearerAuthInterceptor;
import com.cylavel.mfm.push_notifications.json.QuickLoginPayload;
import com.cylavel.mfm.quick_login.json.AuthenticateResponse;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class QuickLoginService extends MwApiClient {
    /**
     * value is the exact string sent as the BioStatus field.
     */
    public enum BioStatus {
        SUCCEEDED("Succeeded"),
        FAILED("Failed"),
        CANCELED("Canceled"),
        EXPIRED("Expired");

        private final String value;

        BioStatus(String value) {
            this.value = value;
        }
    }

	@Inject
    private QuickLoginService() {
		super("ExternalSystemQuickLogin", ResourceUtils.injector.getInstance(BearerAuthInterceptor.class));
	}

	public AuthenticateResponse authenticate(String encryptedPassword,
	        QuickLoginPayload payload,
	        BioStatus status) {
        JsonBuilder params = new JsonBuilder();
        params.putString("Username", payload.caseInsensitiveUsername);
        // Password is sent as the literal text ${password}, while the encrypted password goes to
        // postStringWithParams as a separate argument.
        params.putString("Password", "${password}");
        params.putString("BiometricClientDevice", payload.biometricClientDevice);
        params.putString("OriginalClientSession", payload.originalClientSession);
        params.putString("PushNotificationToken", payload.pushNotificationToken);
        params.putString("BioStatus", status.value);
        // The first argument to postStringWithParams is null.
        return parseJson(postStringWithParams(null, "Authenticate", params, encryptedPassword), AuthenticateResponse.class);
	}
}
