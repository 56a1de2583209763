/*
 * Receives one outcome of a transmission: success, or a failure with its reason, a message and
 * whether it will be retried.
 */
package com.mitetia.sdk.common.network;

import com.mitetia.sdk.common.network.transmission.FailureReason;

public interface TransmissionCallback {
    void onFailure(FailureReason reason, String message, boolean willRetry);

    void onSuccess();
}
