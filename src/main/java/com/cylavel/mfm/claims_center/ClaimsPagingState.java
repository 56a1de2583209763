/*
 * Shared per-member paging state for the claims list, read and advanced by ClaimsPageLoader; reset
 * also restores DEFAULT_PAGE_SIZE, while clear keeps the current pageSize.
 */
package com.cylavel.mfm.claims_center;

import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.claims_center.json.Claim;

import java.util.ArrayList;
import java.util.List;

@MemberScoped
public class ClaimsPagingState{
	public static final int FIRST_PAGE=1;
	public static final int DEFAULT_PAGE_SIZE=10;

	public boolean endReached;
	/**
	 * Holds the number of the page that the next non-refresh load requests.
	 */
	public int currentPage;
	public List<Claim> claims;
	/**
	 * Holds only the most recently loaded page, which ClaimsPageLoader overwrites on each load.
	 */
	public List<Claim> pageClaims;
	public int pageSize;
	/** When set claims and currentPage will be reset at onLoadAsyncBody in a ClaimsPageLoader */
	public boolean refresh;

	public void reset(){
		clear();
		pageSize=DEFAULT_PAGE_SIZE;
	}

	public void clear(){
		currentPage=FIRST_PAGE;
		claims=new ArrayList<Claim>(pageSize);
		pageClaims=null;
		endReached=false;
		refresh=false;
	}
}
