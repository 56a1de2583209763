/*
 * Holds description and amount as strings and the outcome as a TransactionStatus. There are only
 * public fields and no logic.
 */
package com.cylavel.mfm.cardless;

import com.cylavel.mfm.TransactionStatus;

/**
 * One cardless withdrawal as listed in the history.
 */
public class WithdrawalHistoryItem
{
	public String description;
	public String amount;
	public TransactionStatus status;
}
