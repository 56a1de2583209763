/*
 * Asks for an account's transactions between two dates, which are passed on as the strings the
 * caller gives, without parsing.
 */
package com.cylavel.mfm.accounts.json;

public class TransactionsRequest {
	public String accountKey;
	public String startDate;
	public String endDate;

	public TransactionsRequest(String accountKey, String startDate, String endDate) {
		this.accountKey = accountKey;
		this.startDate = startDate;
		this.endDate = endDate;
	}
}
