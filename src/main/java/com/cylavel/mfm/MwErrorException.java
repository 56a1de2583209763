/*
 * Carries a MwError, passing status 200 and its message to ClientMessageException.
 */
package com.cylavel.mfm;

public class MwErrorException extends ClientMessageException {
    public final com.cylavel.mfm.MwResponse.MwError error;

    public MwErrorException(MwResponse.MwError error) {
        super(200, error.message);
        this.error = error;
    }
}
