/*
 * Fetches the draft's summary text and stores it in draft.selectedCardId, the same field
 * SummarySaver reads when it sends a summary back.
 */
package com.cylavel.mfm.claims_center;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;

import javax.inject.Inject;

@MemberScoped
public class ClaimSummaryLoader extends ResourceLoader{
	@Inject private CardDisputesService disputesService;
	@Inject private ClaimDraft draft;

	private String draftId;
	private String summary;

	@Override
	protected void onFetched(){
		draftId=draft.draftClaimId;
	}

	@Override
	protected void onLoadBody(){
		summary=disputesService.fetchSummary(draftId).summary;
	}

	@Override
	protected void onLoadAsyncBody(){
		draft.selectedCardId=summary;
	}
}
