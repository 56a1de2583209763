/*
 * Guice module that picks the account implementations from SessionConfig.accountService3Enabled.
 * With the flag set it supplies AccountService3, the redesign item factory and
 * UserTransferRequests; without it, MemberAccountsService, the totals item factory and
 * MemberTransferRequests.
 */
package com.cylavel.mfm.accounts;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.TypeLiteral;
import com.cylavel.mfm.accounts.json.TransferRequest2;
import com.cylavel.mfm.accounts.json.TransferRequest3;
import com.cylavel.mfm.iws.IwsScoped;
import com.cylavel.mfm.iws.SessionConfig;

import javax.inject.Provider;

public class AccountsModule implements Module {
	@Override
	public void configure(Binder binder) {
		// TypeLiterals are needed because generic type arguments are erased, so each parameterised
		// RequestScope gets its own binding.
		binder.bind(new TypeLiteral<RequestScope<TransferRequest2>>() {}).to(MemberTransferRequests.class);
		binder.bind(new TypeLiteral<RequestScope<TransferRequest3>>() {}).to(UserTransferRequests.class);
	}

	@Provides
	@IwsScoped
	private AccountGroupItemFactory provideAccountUiMode(SessionConfig iwsConfig) {

		return iwsConfig.accountService3Enabled ? new AccountGroupItemFactory.RedesignItemFactory() : new AccountGroupItemFactory.TotalsItemFactory();
	}

	@Provides
	private AccountsService provideAccountsService(
			SessionConfig iwsConfig,
			Provider<MemberAccountsService> memberAccountsService,
			Provider<AccountService3> accountService3){

		return iwsConfig.accountService3Enabled ? accountService3.get() : memberAccountsService.get();
	}

	@Provides
	private RequestScope provideTransferRequestService(
			SessionConfig iwsConfig,
			Provider<UserTransferRequests> userTransferRequest,
			Provider<MemberTransferRequests> memberTransferRequest){

		return iwsConfig.accountService3Enabled ? userTransferRequest.get() : memberTransferRequest.get();
	}
}
