/*
 * Status response carrying a claim summary as one string.
 */
package com.cylavel.mfm.claims_center.json;

import com.cylavel.mfm.StringStatusResponse;

public class ClaimSummaryResponse extends StringStatusResponse{
	public String summary;
}
