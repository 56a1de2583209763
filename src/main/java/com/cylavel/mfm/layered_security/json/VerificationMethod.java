/*
 * Verification method model pairing a VerificationMethodType with a name.
 */
package com.cylavel.mfm.layered_security.json;

public class VerificationMethod {
	public VerificationMethodType type;
	public String name;
}
