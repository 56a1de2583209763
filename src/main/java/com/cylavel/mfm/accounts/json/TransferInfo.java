/*
 * The transaction id and amount, both as strings, that a TransferResponse carries.
 */
package com.cylavel.mfm.accounts.json;

public class TransferInfo {
	public String transactionId;
	public String amount;
}
