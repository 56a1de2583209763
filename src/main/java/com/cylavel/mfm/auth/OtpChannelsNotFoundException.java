/*
 * Thrown by the auth service's handleApiError for OTP_CHANNELS_NOT_FOUND_ERROR; carries no
 * message.
 */
package com.cylavel.mfm.auth;

public class OtpChannelsNotFoundException extends RuntimeException {
}
