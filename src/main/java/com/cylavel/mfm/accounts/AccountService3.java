/*
 * A user-scoped AccountsService that reads and changes transaction data through JSON POST calls
 * under the shared LOCK. Each call builds a request object, converts it with toJsonObject, posts
 * it to a path, and for lookups parses the reply into a response class. Check images are streamed
 * straight to a file. One specific general API error is turned into NoCheckImageAvailable, and all
 * other errors go to the base handler.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.http.HttpMethod;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.accounts.json.SetNotesRequest;
import com.cylavel.mfm.accounts.json.TransactionDetailsRequest;
import com.cylavel.mfm.accounts.json.TransactionDetailsResponse;
import com.cylavel.mfm.accounts.json.TransactionsRequest;
import com.cylavel.mfm.accounts.json.TransactionsResponse;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.auth.UserTokenInterceptor;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.joda.time.LocalDate;

@UserScoped
class AccountService3 extends AccountsService {

	@Inject
	private AccountService3(UserTokenInterceptor sid) {
		super(sid);
	}
	
	public static class NoCheckImageAvailable extends RuntimeException{};
	
	/**
	 * Always true, so every request from this service asks for uncached data.
	 */
	@Override
	protected boolean isNoCacheRequested() {
		return true;
	}

	@Override
	TransactionsResponse getTransactions(String accountId, LocalDate startDate, @Nullable LocalDate endDate) {
		return parseJson(postJson(
				LOCK,
				"Accounts/Transactions",
				toJsonObject(new TransactionsRequest(getAccount(accountId).key, startDate.toString(), LangUtils.toStringOrNull(endDate)))),
				TransactionsResponse.class);
	}

	TransactionDetailsResponse getTransactionDetails(String transactionId) {
		return parseJson(super.postJson(LOCK, "Accounts/Transactions/Details", toJsonObject(new TransactionDetailsRequest(transactionId))),
				TransactionDetailsResponse.class);
	}

	void setTransactionNotes(String transactionId, String notes) {
		postJson(LOCK, "Accounts/Transactions/SetNotes", toJsonObject(new SetNotesRequest(transactionId, notes)));
	}

	/**
	 * The response is closed in the finally block whether or not copying succeeds. An IOException
	 * while copying is rethrown as an unchecked IllegalStateException.
	 */
	@Override
	void downloadCheckImage(String checkImageId, File to) {
		JsonBuilder jb=new JsonBuilder();
		jb.putString("CheckImageId", checkImageId);
		String json = jb.toString();

		HttpResponse response=execute(LOCK, new RequestBuilder(baseUrl + "/Accounts/Transactions/CheckImages")
				.withMediaType(RequestBuilder.JSON_MEDIA_TYPE)
				.withMethod(HttpMethod.POST)
				.withBody(json));
		try{
			FileUtils.copyInputStreamToFile(response.body.openStream(), to);
		}catch(IOException e){
			throw new IllegalStateException(e);
		}finally{
			response.close();
		}
	}
	
	/**
	 * Only a GeneralError whose message equals "Bad AS IP GetImage result", ignoring case, becomes
	 * NoCheckImageAvailable. All other errors go to the inherited handler.
	 */
	@Override
	protected void handleApiError(MwResponse.MwError error) {
		if (error.type == MwResponse.MwErrorType.GeneralError &&
			"Bad AS IP GetImage result".equalsIgnoreCase(error.message)) {
			throw new NoCheckImageAvailable();
		} else {
			super.handleApiError(error);
		}
	}

}
