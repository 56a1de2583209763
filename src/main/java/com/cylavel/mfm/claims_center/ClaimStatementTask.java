/*
 * Sends the statement answers for the current claim draft to the disputes service. When the draft
 * reports a change, it first attaches the draft's selected transactions. onFetched copies what it
 * needs from the injected ClaimDraft into the task's own fields, and onLoadBody then works only
 * from those copies, so onFetched has to run first.
 */
package com.cylavel.mfm.claims_center;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.claims_center.json.UserStatements;

import java.util.List;

import javax.inject.Inject;

@MemberScoped
public class ClaimStatementTask extends ResourceLoader {
    @Inject
    private CardDisputesService submitter;
    @Inject
    private ClaimDraft draftStore;

    private String draftId;
    private UserStatements statement;
    private boolean hasTransactions;
    private List<String> selectedTransactionIds;

    @Override
    protected void onFetched() {
        statement = new UserStatements();
        statement.draftId = draftStore.draftClaimId;
        statement.statementId = draftStore.selectedReason.id;
        statement.statementOptions = draftStore.statements;

        draftId = draftStore.draftClaimId;
        hasTransactions = draftStore.isChanged();
        selectedTransactionIds = draftStore.getSelectedIds();
    }

    @Override
    protected void onLoadBody() {
        // addTransactions runs before setTransactionInfo, so the service already holds this
        // draft's selected transactions when the statement carrying the same draft id arrives.
        if (hasTransactions) {
            submitter.addTransactions(draftId, selectedTransactionIds);
        }

        submitter.setTransactionInfo(statement);
    }

}
