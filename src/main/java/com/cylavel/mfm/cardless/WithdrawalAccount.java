/*
 * Plain holder of two public strings with no logic. Any code may set them directly.
 */
package com.cylavel.mfm.cardless;

/**
 * Account a cardless withdrawal can be taken from.
 */
public class WithdrawalAccount
{
	public String id;
	public String selectionName;
}
