/*
 * Enumerates the three outcomes a code check can have, reported by AttemptsCountResponse.
 */
package com.cylavel.mfm.layered_security.json;

public enum CodeVerificationStatus {
    CORRECT, INCORRECT, EXPIRED
}
