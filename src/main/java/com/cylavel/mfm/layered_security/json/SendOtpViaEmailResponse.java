/*
 * OTP settings response that also carries an email address.
 */
package com.cylavel.mfm.layered_security.json;

public class SendOtpViaEmailResponse extends OtpSettingsResponse {

	public String email;

}
