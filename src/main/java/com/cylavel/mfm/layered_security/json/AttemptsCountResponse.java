/*
 * Response model holding an attempts count and a code verification status.
 */
package com.cylavel.mfm.layered_security.json;

import com.cylavel.mfm.MwResponse;

public class AttemptsCountResponse extends MwResponse {

	public int attemptsCount;
	public CodeVerificationStatus codeVerificationStatus;

}
