/*
 * Response type that adds a list of per-property errors to the shared response base.
 */
package com.cylavel.mfm.personal_profile.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class FailedValidationResponse extends MwResponse {

    public List<Error> errors;

}
