/*
 * Card reference held in ClaimDraftTransaction.card: a number and a name.
 */
package com.cylavel.mfm.claims_center.json;

public class CardTransactionInfo{
	public String number;
	public String name;
}
