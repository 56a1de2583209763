/*
 * Carries the id of the one transaction whose details are requested.
 */
package com.cylavel.mfm.accounts.json;

public class TransactionDetailsRequest {
	public String transactionId;

	public TransactionDetailsRequest(String transactionId) {
		this.transactionId = transactionId;
	}
}
