/*
 * Source and destination text that TransactionDetailsResponse carries for one transaction.
 */
package com.cylavel.mfm.accounts.json;

public class TransactionDetails {
	public String source;
	public String destination;
}
