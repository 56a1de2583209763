/*
 * Thrown by PersonalProfileService on an HTTP 400. Carries the server's validation errors along
 * with the status code and message.
 */
package com.cylavel.mfm.personal_profile;

import com.cylavel.mfm.ClientMessageException;

import java.util.List;

public class UpdateValidationException extends ClientMessageException {

    public final List<com.cylavel.mfm.personal_profile.json.Error> errors;


    UpdateValidationException(Integer statusCode, String message, List<com.cylavel.mfm.personal_profile.json.Error> errors) {
        super(statusCode, message);
        this.errors = errors;
    }
}
