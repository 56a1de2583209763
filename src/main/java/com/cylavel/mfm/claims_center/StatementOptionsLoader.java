/*
 * Fetches the draft's transaction info with fetchTransactionInfo and keeps only its
 * statementOptions, which onLoadAsyncBody stores as draft.statements.
 */
package com.cylavel.mfm.claims_center;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.claims_center.json.UserStatements;

import javax.inject.Inject;

@MemberScoped
public class StatementOptionsLoader extends ResourceLoader{
	@Inject private CardDisputesService disputesService;
	@Inject private ClaimDraft draft;

	private String draftId;
	private UserStatements transactionInfo;

	@Override
	protected void onFetched(){
		draftId=draft.draftClaimId;
	}

	@Override
	protected void onLoadBody(){
		transactionInfo=disputesService.fetchTransactionInfo(draftId);
	}

	@Override
	protected void onLoadAsyncBody(){
		draft.statements=transactionInfo.statementOptions;
	}
}
