/*
 * Card of the claimant with account, holder and type details plus a closed-status string.
 */
package com.cylavel.mfm.claims_center.json;

public class ClaimCard{
	public String id;
	public String accountId;
	public String name;
	public String number;
	public String holder;
	public String type;
	public String cardType;
	public String closedStatus;

	/**
	 * True only for the exact, case-sensitive strings "Lost" or "Captured"; equals is called on
	 * the literal, so null or "lost" gives false.
	 */
	public boolean isClosed(){
		return "Lost".equals(closedStatus)||"Captured".equals(closedStatus);
	}
}
