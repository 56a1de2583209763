/*
 * Enumerates the three method kinds a VerificationMethod can have.
 */
package com.cylavel.mfm.layered_security.json;

public enum VerificationMethodType {
    LEXIS_NEXIS, OTP_EMAIL, OTP_PHONE
}
