/*
 * A client-message exception for a failed password change. It also carries the error details
 * object, set once at construction, for callers to read.
 */
package com.cylavel.mfm.personal_profile;

import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.personal_profile.json.ChangePasswordErrorDetails;

public class ChangePasswordException extends ClientMessageException {
    public final ChangePasswordErrorDetails errorDetails;

    public ChangePasswordException(String msg, ChangePasswordErrorDetails errorDetails) {
        super(msg);
        this.errorDetails = errorDetails;
    }
}
