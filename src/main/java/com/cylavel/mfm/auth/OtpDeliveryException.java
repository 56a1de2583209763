/*
 * Thrown by the auth service's handleApiError for OTP_DELIVERY_ERROR; carries no message.
 */
package com.cylavel.mfm.auth;

public class OtpDeliveryException extends RuntimeException {
}
