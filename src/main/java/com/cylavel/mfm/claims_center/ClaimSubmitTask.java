/*
 * Submits the current claim draft to the disputes service together with the draft's location,
 * first attaching the selected transactions when the draft reports a change. onFetched snapshots
 * the draft id, location, selected ids and change flag. onLoadBody sends them and keeps the
 * SubmittedClaimResponse. onLoadAsyncBody then reads that response, so it relies on onLoadBody
 * having stored it.
 */
package com.cylavel.mfm.claims_center;

import android.location.Location;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.claims_center.json.SubmittedClaimResponse;

import java.util.List;

import javax.inject.Inject;

@MemberScoped
public class ClaimSubmitTask extends ResourceLoader {
    @Inject
    private CardDisputesService submitter;
    @Inject
    private ClaimDraft draftStore;

    private String draftId;
    private Location location;
    private List<String> transactionIds;
    private boolean hasTransactions;
    private SubmittedClaimResponse response;


    @Override
    protected void onFetched() {
        draftId = draftStore.draftClaimId;
        location = draftStore.location;
        transactionIds = draftStore.getSelectedIds();
        hasTransactions = draftStore.isChanged();
    }

    @Override
    protected void onLoadBody() {
        if (hasTransactions) {
            submitter.addTransactions(draftId, transactionIds);
        }

        response = submitter.submitClaim(draftId, location);
    }

    @Override
    protected void onLoadAsyncBody() {
        // Hands the returned draft id back through pendingInput and resets the change flag that
        // gates addTransactions for later tasks built from the same draft.
        draftStore.pendingInput = response.claimDraft.id;
        draftStore.clearChanged();
    }

}
