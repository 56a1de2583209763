/*
 * Syncs the draft's transaction selection with the service and reloads it: a pending local
 * selection is posted first, then the disputable transactions and the server's selected ids are
 * fetched. onLoadAsyncBody writes both into ClaimDraft and resets the change flag.
 */
package com.cylavel.mfm.claims_center;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.claims_center.json.ClaimDraftTransaction;
import com.cylavel.mfm.claims_center.json.TransactionsGetResponse;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

import javax.inject.Inject;

@MemberScoped
public class TransactionSelectionLoader extends ResourceLoader{
	@Inject private CardDisputesService disputesService;
	@Inject private ClaimDraft draft;
	private String draftId;
	private boolean hasPendingSelection;
	private List<String> selectedTransactionIds;
	private List<ClaimDraftTransaction> disputableTransactions;

	@Override
	protected void onFetched(){
		draftId=draft.draftClaimId;
		// The change flag and the ids are read together, so the decision to post and the ids
		// posted come from the same moment.
		hasPendingSelection=draft.isChanged();
		selectedTransactionIds=draft.getSelectedIds();
	}

	@Override
	protected void onLoadBody(){
		if(hasPendingSelection)
			disputesService.addTransactions(draftId,selectedTransactionIds);
		TransactionsGetResponse response=disputesService.fetchTransactions(draftId);
		disputableTransactions=response.disputableTransactions;
		// The server's list replaces the snapshot, so after onLoadBody this field holds the
		// returned selection rather than the one sent.
		selectedTransactionIds=response.selectedTransactionIds;
	}

	@Override
	protected void onLoadAsyncBody(){
		draft.draftTransactions=disputableTransactions;

		// adds the draft's preset transaction once if the service did not return it as selected
		if(StringUtils.isNotEmpty(draft.claimId)&&!selectedTransactionIds.contains(draft.claimId)){
			selectedTransactionIds.add(draft.claimId);
			draft.claimId=null;
		}

		draft.setSelectedIds(selectedTransactionIds);
		// clearChanged runs after setSelectedIds, so the flag is reset for the selection just
		// stored, including any preset id added above.
		draft.clearChanged();
	}
}
