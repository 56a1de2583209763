/*
 * OTP settings response that also carries a phone number string.
 */
package com.cylavel.mfm.layered_security.json;

public class SendOtpViaPhoneResponse extends OtpSettingsResponse {

	public String phoneNumber;

}
