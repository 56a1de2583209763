/*
 * Sends the text held in draft.selectedCardId as the draft's summary; ClaimSummaryLoader fills
 * that field from the service.
 */
package com.cylavel.mfm.claims_center;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;

import javax.inject.Inject;

@MemberScoped
public class SummarySaver extends ResourceLoader{
	@Inject private CardDisputesService disputesService;
	@Inject private ClaimDraft draft;

	private String draftId;
	private String summary;

	@Override
	protected void onFetched(){
		draftId=draft.draftClaimId;
		summary=draft.selectedCardId;
	}

	@Override
	protected void onLoadBody(){
		disputesService.setSummary(draftId,summary);
	}
}
