/*
 * Callback that receives a verification id and its status; VerificationGate implements it.
 */
package com.cylavel.mfm.layered_security;

import com.cylavel.mfm.layered_security.json.VerificationStatus;

public interface VerificationStatusListener {
    void onVerificationStatus(String verificationId, VerificationStatus verificationStatus);
}
