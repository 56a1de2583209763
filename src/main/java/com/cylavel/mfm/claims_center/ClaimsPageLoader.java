/*
 * Fetches one page of claims into ClaimsPagingState and advances the paging: a refresh starts from
 * FIRST_PAGE and clears the state, and any other load requests currentPage.
 */
package com.cylavel.mfm.claims_center;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.claims_center.json.Claim;

import java.util.List;

import javax.inject.Inject;

public class ClaimsPageLoader extends ResourceLoader{
	@Inject private CardDisputesService disputesService;
	@Inject private ClaimsPagingState paging;

	private List<Claim> claims;
	private int startPage;
	private int pageSize;

	@Override
	protected void onFetched(){
		startPage=paging.refresh?ClaimsPagingState.FIRST_PAGE:paging.currentPage;
		pageSize=paging.pageSize;
	}

	@Override
	protected void onLoadBody(){
		claims = disputesService.fetchClaims(startPage,pageSize);
	}

	@Override
	protected void onLoadAsyncBody(){
		// Clearing here resets currentPage to FIRST_PAGE before the increment below, so a refresh
		// that returns a full page leaves currentPage at 2.
		if(paging.refresh)
			paging.clear();

		paging.pageClaims=claims;
		// A full page means more may follow: with pageSize 10, ten results move currentPage from 1
		// to 2, while seven results set endReached and leave the page number as it was.
		if(claims.size()>=paging.pageSize)
			paging.currentPage++;
		else
			paging.endReached=true;
	}
}
