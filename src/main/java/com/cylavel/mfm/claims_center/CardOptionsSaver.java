/*
 * Saves the draft's card options: onFetched snapshots the draft id and an immutable copy of the
 * option map, and onLoadBody sends that snapshot through setCardOptions.
 */
package com.cylavel.mfm.claims_center;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.claims_center.json.CardOption;

import java.util.Map;

import javax.inject.Inject;

@MemberScoped
public class CardOptionsSaver extends ResourceLoader{
	@Inject private CardDisputesService disputesService;
	@Inject private ClaimDraft draft;

	private String draftId;
	private Map<String, CardOption> cardOptions;

	@Override
	protected void onFetched(){
		draftId=draft.draftClaimId;
		// ImmutableMap.copyOf freezes the options, so later edits to draft.cardOptions don't
		// change what is sent; it throws if the map, or any key or value in it, is null.
		cardOptions=com.google.common.collect.ImmutableMap.copyOf(draft.cardOptions);
	}

	@Override
	protected void onLoadBody(){
		disputesService.setCardOptions(draftId,cardOptions);
	}
}
