/*
 * Runs two requests in parallel on the injected executor: one fetches the transaction info, the
 * other posts any pending selection and then fetches the disputable transactions and the server's
 * selected ids. After both finish, onLoadAsyncBody stores the statement options, transactions and
 * selected ids into ClaimDraft and resets its change flag. Unlike TransactionSelectionLoader, it
 * does not add draft.claimId to the selection.
 */
package com.cylavel.mfm.claims_center;

import com.google.common.base.Throwables;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.mfm.claims_center.json.ClaimDraftTransaction;
import com.cylavel.mfm.claims_center.json.TransactionsGetResponse;
import com.cylavel.mfm.claims_center.json.UserStatements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.inject.Inject;

@RecordScoped
public class TransactionsAndStatementsLoader extends ResourceLoader{
	@Inject private ExecutorService executor;
	@Inject private CardDisputesService disputesService;
	@Inject private ClaimDraft draft;
	private String draftId;
	private List<ClaimDraftTransaction> disputableTransactions;
	private List<String> selectedTransactionIds;
	private UserStatements transactionInfo;
	private boolean hasPendingSelection;
	private List<String> pendingTransactionIds;

	@Override
	protected void onFetched(){
		draftId=draft.draftClaimId;
		pendingTransactionIds=draft.getSelectedIds();
		hasPendingSelection=draft.isChanged();
	}

	@Override
	protected void onLoadBody(){
		List<Future<?>> futures=new ArrayList<Future<?>>();
		futures.add(executor.submit(new Runnable(){
			@Override
			public void run(){
				transactionInfo=disputesService.fetchTransactionInfo(draftId);
			}
		}));
		// Adding and fetching share one task, so the fetch always follows the update; only the
		// transaction-info request runs beside them.
		futures.add(executor.submit(new Runnable(){
			@Override
			public void run(){
				if(hasPendingSelection)
					disputesService.addTransactions(draftId,pendingTransactionIds);
				TransactionsGetResponse response=disputesService.fetchTransactions(draftId);
				disputableTransactions=response.disputableTransactions;
				selectedTransactionIds=response.selectedTransactionIds;
			}
		}));
		// Calling get on each task makes its field writes visible here. The first failure is
		// rethrown as a RuntimeException through Throwables.propagate, without waiting for the
		// other task.
		try{
			for(Future<?> f:futures)
				f.get();
		}catch(Exception e){
			throw Throwables.propagate(e);
		}
	}

	@Override
	protected void onLoadAsyncBody(){
		draft.statements=transactionInfo.statementOptions;
		draft.draftTransactions=disputableTransactions;
		draft.setSelectedIds(selectedTransactionIds);
		draft.clearChanged();
	}
}
