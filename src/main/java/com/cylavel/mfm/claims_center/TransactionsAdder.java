/*
 * Posts the draft's currently selected transaction ids with addTransactions: onFetched snapshots
 * the id list that onLoadBody sends, and nothing is written back to the draft.
 */
package com.cylavel.mfm.claims_center;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;

import java.util.List;

import javax.inject.Inject;

@MemberScoped
public class TransactionsAdder extends ResourceLoader{
	@Inject private CardDisputesService disputesService;
	@Inject private ClaimDraft draft;

	private String draftId;
	private List<String> transactionIds;

	@Override
	protected void onFetched(){
		draftId=draft.draftClaimId;
		transactionIds=draft.getSelectedIds();
	}

	@Override
	protected void onLoadBody(){
		disputesService.addTransactions(draftId,transactionIds);
	}
}
