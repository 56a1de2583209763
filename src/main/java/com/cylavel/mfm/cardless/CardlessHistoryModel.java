/*
 * Fetches cardless withdrawal history from the service and exposes it as a read-only list. The
 * copy step reads the response that onLoadBody stored.
 */
package com.cylavel.mfm.cardless;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

@MemberScoped
public class CardlessHistoryModel extends ResourceLoader
{
	@Inject
	private CardlessTransactionsService service;
	private WithdrawalHistoryResponse response;

	private final List<WithdrawalHistoryItem> historyList = new ArrayList<>();
	/**
	 * Read-only view over historyList, so callers see each reload through the same reference.
	 */
	public final List<WithdrawalHistoryItem> history = Collections.unmodifiableList(historyList);

	@Override
	protected void onLoadBody()
	{
		response = service.getHistory();
	}

	@Override
	protected void onLoadAsyncBody()
	{
		// Clearing first means each load replaces the old history instead of adding to it.
		historyList.clear();
		historyList.addAll(response.history);
	}
}
