/*
 * Response model combining a verification status, a client action to take, and a verification
 * type.
 */
package com.cylavel.mfm.layered_security.json;

import com.cylavel.mfm.MwResponse;

public class GetAuthorizationStatusResponse extends MwResponse {
	public VerificationStatus verificationStatus;
	public ClientAction clientAction;
	public VerificationType verificationType;
}
