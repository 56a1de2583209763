/*
 * Request body for card options: the draftId inherited from DraftRequest plus CardOption values
 * keyed by string.
 */
package com.cylavel.mfm.claims_center.json;

import java.util.Map;

public class CardOptionsRequest extends DraftRequest{
	public Map<String,CardOption>cardOptions;

	/**
	 * The only constructor fills both fields, so callers supply the draft id and the map together.
	 */
	public CardOptionsRequest(String draftId,Map<String,CardOption>cardOptions) {
		this.draftId=draftId;
		this.cardOptions=cardOptions;
	}
}
