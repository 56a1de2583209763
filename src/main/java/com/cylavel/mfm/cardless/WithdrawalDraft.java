/*
 * Holds a withdrawal's chosen account, amount text, message and cashout info.
 */
package com.cylavel.mfm.cardless;

public class WithdrawalDraft
{
	public WithdrawalAccount account;
	public String amount;
	public String message;
	public CashoutInfo cashoutInfo;
}
