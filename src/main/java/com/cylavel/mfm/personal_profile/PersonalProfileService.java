/*
 * Calls the UserService endpoints to fetch, update and confirm the personal profile and to change
 * the password. Profile responses are decoded from JSON and unwrapped to their personalProfile
 * field. Two error hooks turn failures into typed exceptions. An HTTP 400 becomes
 * UpdateValidationException, carrying the server's validation errors. An API error of type
 * VALIDATION_ERROR becomes ChangePasswordException. Any other API error is passed to the base
 * handling.
 */
package com.cylavel.mfm.personal_profile;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.lang.http.HttpMethod;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.personal_profile.json.ChangePasswordErrorDetails;
import com.cylavel.mfm.personal_profile.json.FailedValidationResponse;
import com.cylavel.mfm.personal_profile.json.PersonalProfileData;
import com.cylavel.mfm.personal_profile.json.PersonalProfileRequest;
import com.cylavel.mfm.personal_profile.json.PersonalProfileResponse;

import javax.inject.Inject;

@MemberScoped
public class PersonalProfileService extends MfmBaseRequest {

    private static final int VALIDATION_ERROR_STATUS = 400;

    /**
     * Placeholder written into the JSON body in place of the new password. It is listed in
     * withFormParams next to the real value.
     */
    private static final String NEW_PASSWORD_TOKEN = "${newPassword}";


    @Inject
    private PersonalProfileService() {
        super("UserService");
    }

    @Override
    protected void onAfterError(HttpResponse response) {
        // Only status 400 is handled here. Its body is read as a FailedValidationResponse, and its
        // errors list travels inside the exception. For any other status this hook returns without
        // throwing.
        if (VALIDATION_ERROR_STATUS == response.statusCode) {
            throw new UpdateValidationException(
                    response.statusCode,
                    "Validation error",
                    fromJsonNode(
                            response.body.toJsonNode(),
                            FailedValidationResponse.class
                    ).errors
            );
        }
    }


    PersonalProfileData fetchProfile() {
        return fromJsonNode(
                getString(
                        null,
                        "PersonalProfile"
                ),
                PersonalProfileResponse.class
        ).personalProfile;
    }

    /**
     * Wraps the profile in a PersonalProfileRequest. Returns the profile decoded from the server's
     * response, not the one passed in.
     */
    PersonalProfileData updateProfile(PersonalProfileData profile) {
        PersonalProfileRequest request = new PersonalProfileRequest();

        request.personalProfile = profile;

        return fromJsonNode(postJson(
                null,
                "PersonalProfile",
                toJsonObject(request)
        ),
                PersonalProfileResponse.class
        ).personalProfile;
    }

    void confirmProfile() {
        postString(
                null,
                "PersonalProfile/Confirm"
        );
    }

    /**
     * The body is JSON holding placeholders instead of the passwords, and it is sent with the form
     * media type. Each placeholder is paired with its actual value through withFormParams. This
     * call builds a full URL from baseUrl and uses execute, not the relative helpers used above.
     */
    public void changePassword(String oldPassword, String newPassword) {
        execute(
                null,
                new RequestBuilder(
                        baseUrl + "/ChangePassword"
                )
                        .withMethod(HttpMethod.POST)
                        .withMediaType(RequestBuilder.FORM_MEDIA_TYPE)
                        .withBody(toJson(ImmutableMap.of(
                                "OldPassword", "${password}",
                                "NewPassword", NEW_PASSWORD_TOKEN
                        )))
                        .withFormParams("${password}", oldPassword, NEW_PASSWORD_TOKEN, newPassword)
        );
    }

    @Override
    protected void handleApiError(MwResponse.MwError error) {
        // Any request that ends in VALIDATION_ERROR is turned into ChangePasswordException, with
        // its details decoded as ChangePasswordErrorDetails. Every other error type goes to the
        // superclass.
        if (error.type == MwResponse.MwErrorType.VALIDATION_ERROR) {
            throw new ChangePasswordException(
                    error.message,
                    fromJsonNode(
                            error.details,
                            ChangePasswordErrorDetails.class
                    )
            );
        }

        super.handleApiError(error);
    }
}
