/*
 * Background operation that posts the membership to the service and, on finish, replaces the
 * stored accounts with the returned list and refreshes the accounts task. doWork keeps the
 * response's accounts in a field that onFinish reads, so onFinish relies on doWork having run
 * first on the same instance.
 */
package com.cylavel.mfm.link_membership;

import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.mfm.AccountsStore;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.auth.json.MemberAccount;

import java.util.List;

import javax.inject.Inject;

@RecordScoped
class LinkMembershipOperation extends UnaryOperation {

	private List<MemberAccount> memberAccounts;

	@Inject
	private LinkMembershipService service;
	@Inject
	private AccountsService accountsManager;
	@Inject
	private AccountsStore accountStore;

	@Override
	protected void doWork(Object membership) {
		fetchMemberAccounts((LinkingMembership) membership);
	}

	@Override
	protected void onFinish(Object t) {
		onLinked((LinkingMembership) t);
	}

	protected void fetchMemberAccounts(LinkingMembership membership) {
		LinkMembershipResponse response = service.requestLinkMembership(membership);
		memberAccounts = response.memberAccounts;
	}

	protected void onLinked(LinkingMembership membership) {
		// Uses the list saved by the last doWork; the membership argument is not read here.
		accountStore.setAccounts(memberAccounts);
		accountsManager.accountsTask.refresh();
	}

}
