/*
 * The three failure categories HttpClient reports to a TransmissionCallback.
 */
package com.mitetia.sdk.common.network.transmission;

/**
 * Why a transmission failed: the server refused the request (4xx), the server failed (5xx), or
 * the network did.
 */
public enum FailureReason {
    ClientError, ServerError, NetworkError
}
