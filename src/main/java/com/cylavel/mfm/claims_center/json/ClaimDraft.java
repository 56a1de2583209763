/*
 * Claim draft: an id plus its transactions.
 */
package com.cylavel.mfm.claims_center.json;

import java.util.ArrayList;
import java.util.List;

public class ClaimDraft{
	public String id;
	/**
	 * Starts as an empty list, so a new draft has no null transactions until reassigned.
	 */
	public List<ClaimDraftTransaction>transactions=new ArrayList<>();
}
