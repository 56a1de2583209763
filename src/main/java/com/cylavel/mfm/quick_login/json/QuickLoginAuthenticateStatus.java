/*
 * Possible outcomes of a biometric quick-login authentication attempt.
 */
package com.cylavel.mfm.quick_login.json;

public enum QuickLoginAuthenticateStatus {
    SUCCEEDED,
    FAILED,
    CANCELED,
    EXPIRED
}
