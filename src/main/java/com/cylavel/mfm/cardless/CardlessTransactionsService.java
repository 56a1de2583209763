/*
 * Each method calls one endpoint of the service and parses the JSON reply into its response type;
 * every call passes the same requestKey object.
 */
package com.cylavel.mfm.cardless;

import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.auth.MemberScoped;

import javax.inject.Inject;

/**
 * Client for the "CardlessTransactionsService" endpoints: withdrawal accounts, history and new
 * withdrawals.
 */
@MemberScoped
public class CardlessTransactionsService extends MfmBaseRequest
{
	private static final Object requestKey = new Object();

	@Inject
	private CardlessTransactionsService()
	{
		super("CardlessTransactionsService");
	}

	WithdrawalAccountsResponse getAccounts()
	{
		return parseJson(getString(requestKey, "Accounts"), WithdrawalAccountsResponse.class);
	}

	WithdrawalHistoryResponse getHistory()
	{
		return parseJson(getString(requestKey, "History"), WithdrawalHistoryResponse.class);
	}

	CashoutInfo withdraw(WithdrawalDraft draft)
	{
		// Only the account id, amount and message of the draft are sent, as a JSON object built
		// from WithdrawalRequest; the reply is parsed as CashoutInfo.
		JsonBuilder request = toJsonObject(new WithdrawalRequest(draft.account.id, draft.amount, draft.message));
		return parseJson(postJson(requestKey, "Withdraw", request), CashoutInfo.class);
	}

	static class WithdrawalRequest
	{
		/**
		 * Holds exactly the three draft values the Withdraw call sends, with the amount kept as
		 * the draft's string.
		 */
		public final String accountId;
		public final String amount;
		public final String message;

		WithdrawalRequest(String accountId, String amount, String message)
		{
			this.accountId = accountId;
			this.amount = amount;
			this.message = message;
		}
	}
}
