/*
 * Extends MwResponse with the TransactionDetails of one transaction.
 */
package com.cylavel.mfm.accounts.json;

import com.cylavel.mfm.MwResponse;

public class TransactionDetailsResponse extends MwResponse {
	public TransactionDetails transactionDetails;
}
