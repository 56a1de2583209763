/*
 * Wraps a list of password-change errors in a single object.
 */
package com.cylavel.mfm.personal_profile.json;

import java.util.List;

public class ChangePasswordErrorDetails {

    public List<ChangePasswordError> errors;

}
