/*
 * Wraps each dispute-center endpoint in one method: the method builds a request body, posts it to
 * a path relative to this base request, parses the reply into its response class and passes that
 * through checkSuccess before any field is read. The two case calls use the account from the
 * injected StringHolder or a case id. Every Draft/ call except GetPreferredContactMethods sends
 * the draft id that createDraft returns, so createDraft has to run first and the caller has to
 * keep its result. The loader classes call these methods and copy the results into shared draft
 * state.
 */
package com.cylavel.mfm.claims_center;

import android.location.Location;

import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.mfm.DateSerializer;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.StringHolder;
import com.cylavel.mfm.StringStatusResponse;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.claims_center.json.CardOption;
import com.cylavel.mfm.claims_center.json.CardOptionsRequest;
import com.cylavel.mfm.claims_center.json.CardOptionsResponse;
import com.cylavel.mfm.claims_center.json.Claim;
import com.cylavel.mfm.claims_center.json.ClaimContact;
import com.cylavel.mfm.claims_center.json.ClaimReason;
import com.cylavel.mfm.claims_center.json.ClaimSummaryResponse;
import com.cylavel.mfm.claims_center.json.ContactMethodRequest;
import com.cylavel.mfm.claims_center.json.ContactMethodsResponse;
import com.cylavel.mfm.claims_center.json.CreateClaimDraftResponse;
import com.cylavel.mfm.claims_center.json.GetCardsResponse;
import com.cylavel.mfm.claims_center.json.GetClaimResponse;
import com.cylavel.mfm.claims_center.json.GetClaimsResponse;
import com.cylavel.mfm.claims_center.json.JointAccountListResponse;
import com.cylavel.mfm.claims_center.json.StatementsGetResponse;
import com.cylavel.mfm.claims_center.json.SubmittedClaimResponse;
import com.cylavel.mfm.claims_center.json.TransactionsGetResponse;
import com.cylavel.mfm.claims_center.json.UserInfoResponse;
import com.cylavel.mfm.claims_center.json.UserStatements;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.joda.time.DateTime;

@MemberScoped
public class CardDisputesService extends MfmBaseRequest{
	/**
	 * Sets the history window, so fetchClaims asks only for cases from the last 30 days.
	 */
	private static final int DEFAULT_HISTORY_DAYS=30;

	/**
	 * Supplies the memberId that createDraft sends.
	 */
	@Inject private MemberCredentials memberContext;
	/**
	 * Holds the raw account id; stripAccountSuffix trims it before it is sent.
	 */
	@Inject private StringHolder accountContext;
	
	@Inject
	private CardDisputesService(){
		super("CardDisputesService");
	}

	/**
	 * Passes page and itemCount through unchanged as Page and ItemsPerPage; ClaimsPageLoader works
	 * out the next page from how many cases come back.
	 */
	List<Claim> fetchClaims(int page,int itemCount) {
		String url="DisputeCenter/GetCases";
		// StartDate is taken from the clock at each call, so successive pages of one listing can
		// carry slightly different start dates.
		JsonBuilder jsonBuilder=new JsonBuilder()
				.put("AccountId", stripAccountSuffix(accountContext.value))
				.put("StartDate",DateSerializer.formatDate(DateTime.now().minusDays(DEFAULT_HISTORY_DAYS).toDate()))
				.put("Page",page)
				.put("ItemsPerPage",itemCount);
		GetClaimsResponse r=parseJson(postJson(null,url, jsonBuilder),GetClaimsResponse.class);
		checkSuccess(r);
		return r.cases;
	}

	/**
	 * Fetches the full claim for the given case id.
	 */
	Claim getClaim(String claimId) {
		String url="DisputeCenter/GetCaseInfo";
		JsonBuilder jsonBuilder=new JsonBuilder()
				.put("CaseContextId",claimId);
		GetClaimResponse response = parseJson(postJson(null,url, jsonBuilder),GetClaimResponse.class);
		checkSuccess(response);
		return response.claim;
	}

	/**
	 * Opens a server-side draft for the current account and member and returns its id;
	 * ClaimReasonsLoader calls it only when the draft has no id yet.
	 */
	String createDraft() {
		String url="Draft/Create";
		JsonBuilder jsonBuilder=new JsonBuilder()
				.put("AccountId", stripAccountSuffix(accountContext.value))
				.put("MemberId",memberContext.memberId);
		CreateClaimDraftResponse response = parseJson(postJson(null,url, jsonBuilder),CreateClaimDraftResponse.class);
		checkSuccess(response);
		return response.draftId;
	}

	/**
	 * Returns the draft's statements as ClaimReason items; StatementSelector later sends the id of
	 * draft.selectedReason to selectStatement.
	 */
	List<ClaimReason> fetchStatements(String draftId) {
		String url="Draft/StatementsGet";
		JsonBuilder jsonBuilder=new JsonBuilder().put("DraftId",draftId);
		StatementsGetResponse response = parseJson(postJson(null,url, jsonBuilder),StatementsGetResponse.class);
		checkSuccess(response);
		return response.statements;
	}

	void selectStatement(String draftId,String statementId) {
		String url="Draft/StatementSelect";
		JsonBuilder jsonBuilder=new JsonBuilder()
				.put("DraftId",draftId)
				.put("StatementId",statementId);
		checkSuccess(parseJson(postJson(null,url, jsonBuilder),StringStatusResponse.class));
	}

	/**
	 * Returns the whole response because callers read both disputableTransactions and
	 * selectedTransactionIds from it.
	 */
	TransactionsGetResponse fetchTransactions(String draftId) {
		String url="Draft/TransactionsGet";
		JsonBuilder jsonBuilder=new JsonBuilder().put("DraftId",draftId);
		TransactionsGetResponse response = parseJson(postJson(null,url, jsonBuilder),TransactionsGetResponse.class);
		checkSuccess(response);
		return response;
	}

	/**
	 * The loaders call this before fetchTransactions, so the fetch comes after the update.
	 */
	void addTransactions(String draftId,List<String> transactionIds) {
		String url="Draft/TransactionsAdd";
		JsonBuilder jsonBuilder=new JsonBuilder()
				.put("DraftId",draftId)
				.put("SelectedTransactionIds",transactionIds);
		checkSuccess(parseJson(postJson(null,url, jsonBuilder),StringStatusResponse.class));
	}

	void setSummary(String draftId, String summary) {
		String url="Draft/SummarySet";
		JsonBuilder jsonBuilder=new JsonBuilder().put("DraftId",draftId).put("Summary",summary);
		checkSuccess(parseJson(postJson(null,url,jsonBuilder),StringStatusResponse.class));
	}

	ClaimSummaryResponse fetchSummary(String draftId){
		String url="Draft/SummaryGet";
		JsonBuilder jsonBuilder=new JsonBuilder().put("DraftId",draftId);
		ClaimSummaryResponse r=parseJson(postJson(null,url,jsonBuilder),ClaimSummaryResponse.class);
		checkSuccess(r);
		return r;
	}

	/**
	 * Builds a ContactMethodRequest and serializes it with toJsonObject instead of JsonBuilder, so
	 * the field names come from that class.
	 */
	void setContactMethod(String draftId, ClaimContact contactMethod) {
		String url="Draft/ContactMethodSet";
		ContactMethodRequest r=new ContactMethodRequest();
		r.draftId=draftId;
		r.contactMethod=contactMethod;
		checkSuccess(parseJson(postJson(null,url,toJsonObject(r)),StringStatusResponse.class));
	}

	CardOptionsResponse fetchCardOptions(String draftId) {
		String url="Draft/CardsGetOptions";
		JsonBuilder jsonBuilder=new JsonBuilder().put("DraftId",draftId);
		CardOptionsResponse r=parseJson(postJson(null,url,jsonBuilder),CardOptionsResponse.class);
		checkSuccess(r);
		return r;
	}

	/**
	 * CardOptionsRequest carries the draft id together with the option map, keyed by string, and
	 * is serialized like the contact request.
	 */
	void setCardOptions(String draftId, Map<String, CardOption> cardOptionsMap){
		String url="Draft/CardsSetOptions";
		CardOptionsRequest request=new CardOptionsRequest(draftId,cardOptionsMap);
		checkSuccess(parseJson(postJson(null,url,toJsonObject(request)),StringStatusResponse.class));
	}

	UserInfoResponse fetchUserInfo(String draftId){
		String url="Draft/GetUserInfo";
		JsonBuilder jsonBuilder=new JsonBuilder().put("DraftId",draftId);
		UserInfoResponse r=parseJson(postJson(null,url,jsonBuilder),UserInfoResponse.class);
		checkSuccess(r);
		return r;
	}

	JointAccountListResponse fetchJointAccounts(String draftId) {
		String url="Draft/JointAccountsListGet";
		JsonBuilder jsonBuilder=new JsonBuilder().put("DraftId",draftId);
		JointAccountListResponse r=parseJson(postJson(null,url,jsonBuilder),JointAccountListResponse.class);
		checkSuccess(r);
		return r;
	}

	GetCardsResponse fetchCards(String draftId) {
		String url="Draft/CardsGet";
		JsonBuilder jsonBuilder=new JsonBuilder().put("DraftId",draftId);
		GetCardsResponse r=parseJson(postJson(null,url,jsonBuilder),GetCardsResponse.class);
		checkSuccess(r);
		return r;
	}

	/**
	 * The body is only the serialized UserStatements object, with no separate DraftId field.
	 */
	void setTransactionInfo(UserStatements transactionInfo) {
		String url="Draft/TransactionsinfoSet";
		checkSuccess(parseJson(postJson(null,url,toJsonObject(transactionInfo)),StringStatusResponse.class));
	}

	UserStatements fetchTransactionInfo(String draftId) {
		String url="Draft/TransactionsInfoGet";
		JsonBuilder jsonBuilder=new JsonBuilder().put("DraftId",draftId);
		UserStatements r=parseJson(postJson(null,url,jsonBuilder),UserStatements.class);
		checkSuccess(r);
		return r;
	}

	/**
	 * When location is null, Latitude, Longitude and Accuracy are each sent as the string "0.0".
	 * Otherwise each value is converted with String.valueOf, e.g. latitude 40.5 becomes "40.5", so
	 * all three always go out as strings.
	 */
	SubmittedClaimResponse submitClaim(String draftId, Location location) {
		String url="Draft/Submit";
		JsonBuilder jsonBuilder=new JsonBuilder().put("DraftId",draftId)
				.put("Location",new JsonBuilder()
						.put("Latitude",location!=null? String.valueOf(location.getLatitude()):"0.0")
						.put("Longitude",location!=null? String.valueOf(location.getLongitude()):"0.0")
						.put("Accuracy",location!=null? String.valueOf(location.getAccuracy()):"0.0")
				);
		SubmittedClaimResponse r=parseJson(postJson(null,url,jsonBuilder),SubmittedClaimResponse.class);
		checkSuccess(r);
		return r;
	}

	/**
	 * This is the only call that uses postString with just the path, with no JSON body and no
	 * draft id.
	 */
	ContactMethodsResponse fetchContactMethods() {
		String url="Draft/GetPreferredContactMethods";
		ContactMethodsResponse response=parseJson(postString(null,url),ContactMethodsResponse.class);
		checkSuccess(response);
		return response;
	}

	/**
	 * Cuts at the last colon and also drops the character just before it, e.g. "12345-S:1" becomes
	 * "12345"; an id with no colon (as AccountJsModel also takes them) is kept whole.
	 */
	private static String stripAccountSuffix(String account){
		// The > 0 test also keeps an id whole when its only colon is the first character.
		return account.lastIndexOf(':') > 0 ? account.substring(0,account.lastIndexOf(':')-1) : account;
	}
}
