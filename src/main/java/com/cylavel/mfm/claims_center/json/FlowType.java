/*
 * Claim flow kinds that ClaimReason's FlowType setter resolves to.
 */
package com.cylavel.mfm.claims_center.json;

public enum FlowType{
	DISPUTE,FRAUD
}
