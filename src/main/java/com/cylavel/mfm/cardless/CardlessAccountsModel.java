/*
 * Fetches the member's withdrawal accounts from the service and exposes them as a read-only list.
 * The copy step reads the response that onLoadBody stored.
 */
package com.cylavel.mfm.cardless;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

@MemberScoped
public class CardlessAccountsModel extends ResourceLoader
{
	@Inject
	private CardlessTransactionsService service;
	private WithdrawalAccountsResponse response;

	private final List<WithdrawalAccount> accountList = new ArrayList<>();
	/**
	 * Read-only view over accountList, so it shows each reload without being reassigned.
	 */
	public final List<WithdrawalAccount> accounts = Collections.unmodifiableList(accountList);

	@Override
	protected void onLoadBody()
	{
		response = service.getAccounts();
	}

	@Override
	protected void onLoadAsyncBody()
	{
		// Clearing first means each load replaces the previous accounts instead of appending to
		// them.
		accountList.clear();
		accountList.addAll(response.accounts);
	}
}
