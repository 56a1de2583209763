/*
 * Holds the account id, amount and message of a saved withdrawal as public strings. The amount is
 * text, not a numeric type.
 */
package com.cylavel.mfm.cardless;

/**
 * Saved withdrawal the member can repeat; its values prefill the withdrawal form.
 */
public class WithdrawalFavoriteItem
{
	public String accountId;
	public String amount;
	public String message;
}
