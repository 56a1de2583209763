/*
 * Claim transaction: draft transaction fields plus disputedAmount, separate from inherited
 * disputeAmount, and a card number.
 */
package com.cylavel.mfm.claims_center.json;

import java.math.BigDecimal;

public class ClaimTransactionClaim extends ClaimDraftTransaction{
	public BigDecimal disputedAmount;
	public String cardNumber;
}
