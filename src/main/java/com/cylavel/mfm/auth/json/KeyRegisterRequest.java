/*
 * Request body with a user public key and a biometric status string.
 */
package com.cylavel.mfm.auth.json;

public class KeyRegisterRequest {
    public String userPublicKey;
    public String biometricStatus;
}
