/*
 * Makes sure a draft exists and loads its claim reasons. If ClaimDraft has no id, onLoadBody
 * creates a draft before fetching statements, and onLoadAsyncBody stores the reasons and, for a
 * new draft only, its id.
 */
package com.cylavel.mfm.claims_center;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.claims_center.json.ClaimReason;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

import javax.inject.Inject;

@MemberScoped
public class ClaimReasonsLoader extends ResourceLoader{
	@Inject private CardDisputesService disputesService;
	@Inject private ClaimDraft draft;

	private boolean hasDraft;
	private String draftId;
	private List<ClaimReason> reasons;

	@Override
	protected void onFetched(){
		// isNotEmpty treats both null and "" as having no draft.
		hasDraft=StringUtils.isNotEmpty(draft.draftClaimId);
		draftId=draft.draftClaimId;
	}

	@Override
	protected void onLoadBody(){
		if(!hasDraft)
			draftId=disputesService.createDraft();
		reasons=disputesService.fetchStatements(draftId);
	}

	@Override
	protected void onLoadAsyncBody(){
		if(!hasDraft)
			draft.draftClaimId=draftId;
		draft.reasons=reasons;
	}
}
