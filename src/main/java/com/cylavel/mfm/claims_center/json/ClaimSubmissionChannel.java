/*
 * Submission channel of a claim as a code and a name.
 */
package com.cylavel.mfm.claims_center.json;

public class ClaimSubmissionChannel{
	public String code;
	public String name;
}
