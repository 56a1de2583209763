/*
 * Enumerates the six verification types GetAuthorizationStatusResponse can report.
 */
package com.cylavel.mfm.layered_security.json;

public enum VerificationType {
    NO, QUESTIONS, JOINT_ACCOUNT, VERIFICATION_METHOD, OTP_EMAIL, OTP_PHONE
}
