/*
 * Calls the "TransferService" endpoints to read settings and accounts and to submit transfers.
 * submitTransfer first starts the injected RequestScope with the request. The overridden execute
 * then confirms the scope's pending action, if any, before each HTTP request goes out, fetches
 * included. Responses are parsed from JSON into the nested AccountsResponse or into
 * TransferResponse.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.TransferRequest2;
import com.cylavel.mfm.accounts.json.TransferResponse;
import com.cylavel.mfm.auth.MemberScoped;

import java.util.List;

import javax.inject.Inject;

@MemberScoped
public class TransferService2 extends MfmBaseRequest
{
	/**
	 * Parsed from the "Accounts" response: the accounts allowed as transfer destinations and as
	 * transfer sources.
	 */
	static class AccountsResponse
	{
		public List<MwAccountInfo> dstAccounts;
		public List<MwAccountInfo> srcAccounts;
	}

	/**
	 * Destination of a transfer: either an internal Account, or an external account described by
	 * label, number, type, bank and routing number.
	 */
	public static class TransferDestination
	{
		public final String label;
		public final Account account;

		public final String typeCode;

		//External transfer destinations only
		public final String accountNumber;
		public final MwAnotherShareMemberInfo.DestinationTransferAccountType accountType;
		public final String bankName;
		public final String routingNumber;

		/**
		 * Only the external constructor leaves account null; that null is what marks a destination
		 * as external.
		 */
		public boolean isExternal()
		{
			return account == null;
		}

		TransferDestination(String label, String accountNumber, String accountTypeCode, MwAnotherShareMemberInfo.DestinationTransferAccountType accountType, String bankName, String routingNumber)
		{
			this.label = label;
			this.account = null;

			this.typeCode = accountTypeCode;
			this.accountNumber = accountNumber;
			this.accountType = accountType;
			this.bankName = bankName;
			this.routingNumber = routingNumber;
		}

		TransferDestination(Account account)
		{
			this.label = null;
			this.account = account;

			// Needs a non-null account type, since the type code comes straight from it.
			this.typeCode = account.type.getCode();
			this.accountNumber = null;
			this.accountType = null;
			this.bankName = null;
			this.routingNumber = null;
		}
	}

	@Inject
	private RequestScope<TransferRequest2> validator;

	@Inject
	private TransferService2()
	{
		super("TransferService");
	}

	/**
	 * The outside flag chooses the endpoint, "AddPa3" when set and "Add" otherwise; both post the
	 * request as JSON.
	 */
	public TransferResponse submitTransfer(TransferRequest2 request, boolean outside)
	{
		// Must run before posting so that execute finds the scope's action and confirms it.
		validator.start(request);
		return parseJson(postJson(null, outside ? "AddPa3" : "Add", toJsonObject(request)), TransferResponse.class);
	}

	// Confirms the pending scope action before each request
	@Override
	protected HttpResponse execute(Object id, RequestBuilder request)
	{
		if(validator.getAction() != null)
			validator.getAction().confirm();

		return super.execute(id, request);
	}

	/**
	 * Only these two statuses count as a transfer that went through; any other status, including
	 * null, returns false.
	 */
	public static boolean isPostedOrScheduled(TransferResponse response)
	{
		return "PostedOn".equals(response.status) || "WillProcessOn".equals(response.status);
	}

	public String fetchSettings()
	{
		return getString(null, "Settings");
	}

	public AccountsResponse fetchAccounts()
	{
		return parseJson(getString(null, "Accounts"), AccountsResponse.class);
	}
}
