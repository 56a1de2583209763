/*
 * Status response with transactions open to dispute and a separate list of selected transaction
 * ids.
 */
package com.cylavel.mfm.claims_center.json;

import com.cylavel.mfm.StringStatusResponse;

import java.util.List;

public class TransactionsGetResponse extends StringStatusResponse{
	public List<ClaimDraftTransaction>disputableTransactions;
	public List<String>selectedTransactionIds;
}
