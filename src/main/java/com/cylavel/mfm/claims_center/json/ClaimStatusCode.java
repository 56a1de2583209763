/*
 * Claim status values that Claim's Status setter resolves the Code entry to.
 */
package com.cylavel.mfm.claims_center.json;

public enum ClaimStatusCode{
	SUBMITTED,PROCESSED,CLOSED
}
