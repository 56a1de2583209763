/*
 * Status response returning a claim draft id.
 */
package com.cylavel.mfm.claims_center.json;

import com.cylavel.mfm.StringStatusResponse;

public class CreateClaimDraftResponse extends StringStatusResponse{
	public String draftId;
}
