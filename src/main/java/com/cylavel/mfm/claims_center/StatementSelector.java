package com.cylavel.mfm.claims_center;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;

import javax.inject.Inject;

/** Supports the method call that informs the service that the user has selected a statement. */
@MemberScoped
public class StatementSelector extends ResourceLoader{
	@Inject private CardDisputesService disputesService;
	@Inject private ClaimDraft draft;
	private String statementId;
	private String draftId;

	@Override
	protected void onFetched(){
		draftId=draft.draftClaimId;
		// Requires a selected reason; its id is used as the statement id.
		statementId=draft.selectedReason.id;
	}

	@Override
	protected void onLoadBody(){
		disputesService.selectStatement(draftId,statementId);
	}
}
