/*
 * Extends MwResponse with the list of returned Transaction objects.
 */
package com.cylavel.mfm.accounts.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class TransactionsResponse extends MwResponse {
	public List<Transaction> transactions;
}
