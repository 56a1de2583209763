/*
 * Response model carrying a list of VerificationMethod entries, each typed and named.
 */
package com.cylavel.mfm.layered_security.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class ObtainVerificationMethodsResponse extends MwResponse {
	public List<VerificationMethod> verificationMethods;
}
