/*
 * Loads one claim for the detail view: onFetched reads the selected claimId from ClaimDetails,
 * onLoadBody fetches the claim with getClaim, and onLoadAsyncBody stores it back into the same
 * ClaimDetails object.
 */
package com.cylavel.mfm.claims_center;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.claims_center.json.Claim;

import javax.inject.Inject;

@MemberScoped
public class ClaimDetailLoader extends ResourceLoader{
	@Inject private CardDisputesService disputesService;
	@Inject private ClaimDetails selection;
	private String caseId;
	private Claim claim;

	@Override
	protected void onFetched(){
		caseId=selection.claimId;
	}

	@Override
	protected void onLoadBody(){
		claim=disputesService.getClaim(caseId);
	}

	@Override
	protected void onLoadAsyncBody(){
		selection.claim=claim;
	}
}
