/*
 * Holds one member's bill pay state (accounts, payees, payment history and the history token) and
 * talks to the bill pay API for it. Three ResourceLoaders fill this state: settings loads
 * accounts, payees and the token; payees reloads payees; payments posts the token and merges the
 * returned payments. Each loader fetches and parses in onLoadBody, keeps the parsed response in a
 * field, and changes the shared lists only in onLoadAsyncBody. Payee and payment edits post
 * directly and apply the response to the same lists. Callers read through unmodifiable views that
 * reflect every later update.
 */
package com.cylavel.mfm.billpay;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.LocalDateSerializer;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.MwApiClient;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.MwResponseHandler;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.auth.AgreementStatus;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.billpay.json.AccountsResponse;
import com.cylavel.mfm.billpay.json.BillPayAccount;
import com.cylavel.mfm.billpay.json.BillpayEnrollmentEventDetails;
import com.cylavel.mfm.billpay.json.Payee;
import com.cylavel.mfm.billpay.json.PayeesResponse;
import com.cylavel.mfm.billpay.json.Payment;
import com.cylavel.mfm.billpay.json.PaymentsResponse;
import com.cylavel.mfm.iws.SessionConfig;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

@MemberScoped
public class BillPayService extends MfmBaseRequest {


    /**
     * Shared sentinels returned by lookups that find nothing, so callers get an empty object
     * rather than null.
     */
    private final static BillPayAccount NO_ACCOUNT = new BillPayAccount();
    private final static Payee NO_PAYEE = new Payee();


    @Inject
    private SessionConfig iwsSession;

    /**
     * Token sent with every payments request; it is replaced by the settings load and by every
     * payments response.
     */
    private String historyToken;

    @Inject
    private AccountsService accountsManager;

    @Inject
    private FeatureSettingsRegistry2 mwContext;

    private final List<Payee> payeeList = new ArrayList<>();
    private final List<Payee> unmodifiablePayees = Collections.unmodifiableList(payeeList);

    private final List<Payment> paymentList = new ArrayList<>();
    private final List<Payment> unmodifiablePayments = Collections.unmodifiableList(paymentList);

    /**
     * Finish times of the last account and settings loads already copied onto accountList; -1
     * means never, so the first call after any finished load copies.
     */
    private long lastAccountsSyncTime = -1;
    private long lastSettingsSyncTime = -1;
    private final List<BillPayAccount> accountList = new ArrayList<>();
    private final List<BillPayAccount> unmodifiableAccounts = Collections.unmodifiableList(accountList);

    private static boolean isNonNull(Payee payee) {
        return payee != null;
    }


    @Inject
    private BillPayService() {
        super("BillPayService");

        // Enrollment events in API responses are handled by EnrollmentEventHandler next in the
        // error chain.
        errorHandlerChain.setNext(new EnrollmentEventHandler());
    }

    public ResourceLoader getSettingsLoader() {
        return settingsLoader;
    }

    private static class EnrollmentEventHandler extends MwResponseHandler {
        @Override
        protected boolean isErrorResponse(MwResponse mwResponse) {
            // Only a response whose event type is exactly "BillPayEnrollmentEvent" is treated as
            // an error here.
            return mwResponse.event != null && "BillPayEnrollmentEvent".equals(mwResponse.event.type);
        }

        @Override
        protected HttpResponse handleResponse(MwResponse mwResponse, HttpResponse httpResponse, RequestBuilder requestBuilder) {
            // The event details are parsed and raised as an EnrollmentException, so no response is
            // returned to the caller.
            BillpayEnrollmentEventDetails details = BillPayService.fromJsonNode(mwResponse.event.details, BillpayEnrollmentEventDetails.class);
            throw new EnrollmentException(details);
        }
    }


    /** Copies account type codes onto the bill pay accounts whenever accounts or settings were reloaded. */
    List<? extends BillPayAccount> getRefreshedAccounts() {
        // Example: with lastAccountsSyncTime -1 and an accounts finish time of 1000, types are
        // copied and 1000 stored; a later call copies again only if either finish time has moved
        // on.
        final boolean updatedServiceAccounts = lastAccountsSyncTime < accountsManager.accountsTask.getLastFinishTime();
        if (updatedServiceAccounts) {
            lastAccountsSyncTime = accountsManager.accountsTask.getLastFinishTime();
        }

        final boolean updatedSettings = lastSettingsSyncTime < settingsLoader.getLastFinishTime();
        if (updatedSettings) {
            lastSettingsSyncTime = settingsLoader.getLastFinishTime();
        }

        if (updatedServiceAccounts || updatedSettings) {
            // Matches by id against every member account; if several accounts share an id, the
            // last one's type code wins.
            for (BillPayAccount bpAccount : unmodifiableAccounts) {
                for (Account account : accountsManager.accounts) {
                    if (LangUtils.equalsNullSafe(bpAccount.id, account.id)) {
                        bpAccount.accountTypeCode = account.type.getCode();
                    }
                }
            }
        }

        return unmodifiableAccounts;
    }


    void acceptAgreement(final AgreementStatus status) {
        // ACCEPTED sends "Accepted"; any other status, including null, sends "NotAccepted".
        postJson(null, "Agreement/Accept",
                new JsonBuilder().putString("Status",
                        status == AgreementStatus.ACCEPTED ? "Accepted" : "NotAccepted"));
    }


    void enrollAccount(final Account account) {
        // The Accounts array always holds this single account.
        List<JsonBuilder> links = new ArrayList<>();
        links.add(new JsonBuilder()
                .putString("Id", account.id)
                .putString("Type", account.type.getCode()));

        postJson(null, "Enroll", new JsonBuilder().putObjects("Accounts", links));
    }


    private void updatePayees(final List<Payee> value) {
        // The list is replaced, not merged: null or empty input leaves it empty, and null entries
        // are dropped.
        payeeList.clear();
        if (!CollectionUtils2.isNullOrEmpty(value)) {
            payeeList.addAll(CollectionUtils2.filter(value, BillPayService::isNonNull));
        }
    }

    private void updatePayments(final PaymentsResponse response) {
        // The token is stored even when the response carries no payments.
        this.historyToken = response.historyToken;
        if (!CollectionUtils2.isNullOrEmpty(response.payments)) {
            for (final Payment newPayment : response.payments) {
                boolean added = true;
                // Payments are matched by id; a match is merged in place so objects already held
                // by the UI see the new values, and unmatched ones are appended. Nothing is ever
                // removed.
                for (final Payment oldPayment : paymentList) {
                    if (StringUtils.equals(oldPayment.id, newPayment.id)) {
                        added = false;
                        mergePayment(oldPayment, newPayment);
                    }
                }
                if (added) {
                    paymentList.add(newPayment);
                }
            }
        }
    }

    @Override
    protected void handleApiError(MwResponse.MwError error) {
        // A missing bill pay account becomes a NoBillPayAccountsException carrying the server
        // message; other errors go to the base handler.
        if (MwResponse.MwErrorType.NO_BILLPAY_ACCOUNT_ERROR == error.type) {
            throw new NoBillPayAccountsException(error.message);
        } else {
            super.handleApiError(error);
        }
    }

    private final ResourceLoader settingsLoader = new ResourceLoader() {
        AccountsResponse accountsResponse;

        @Override
        protected void onLoadBody() {
            final String json = getString(null, "Settings");
            accountsResponse = MwApiClient.parseJson(json, AccountsResponse.class);
            // A settings response without accounts ends the load with this message before
            // onLoadAsyncBody would touch the lists.
            if(CollectionUtils2.isNullOrEmpty(accountsResponse.accounts)) {
                throw new ClientMessageException("No bill pay accounts are available.");
            }
        }

        @Override
        protected void onLoadAsyncBody() {
            accountList.clear();
            accountList.addAll(accountsResponse.accounts);
            // Resets the history token to the one from settings, which the next payments request
            // then sends.
            historyToken = accountsResponse.paymentsHistoryToken;
            updatePayees(accountsResponse.payees);
        }
    };

    private final ResourceLoader payeesLoader = new ResourceLoader() {
        PayeesResponse payeesResponse;

        @Override
        protected void onLoadBody() {
            final String json = getString(null, "Payees");
            payeesResponse = MwApiClient.parseJson(json, PayeesResponse.class);
        }

        @Override
        protected void onLoadAsyncBody() {
            updatePayees(payeesResponse.payees);
        }
    };

    private final ResourceLoader paymentsLoader = new ResourceLoader() {
        PaymentsResponse paymentsResponse;

        @Override
        protected void onLoadBody() {
            // Posts the current history token so the server can reply relative to it; the reply is
            // merged by updatePayments.
            final String json = postJson(null, "Payments", withHistoryToken(new JsonBuilder()));
            paymentsResponse = MwApiClient.parseJson(json, PaymentsResponse.class);
        }

        @Override
        protected void onLoadAsyncBody() {
            updatePayments(paymentsResponse);
        }
    };


    ResourceLoader getPayeesLoader() {
        return payeesLoader;
    }

    ResourceLoader getPaymentsLoader() {
        return paymentsLoader;
    }

    public List<Payee> getPayees() {
        return unmodifiablePayees;
    }

    public List<Payment> getPayments() {
        return unmodifiablePayments;
    }


    /**
     * Optional text fields are stripped to null, so blank input is sent as null; enums are sent by
     * name or as null; "IsListed" is true only when isListed parses as "true", ignoring case.
     */
    public static JsonBuilder payeeToParams(Payee model) {
        return new JsonBuilder()
                .putStringValue("LocalId", model.localId)
                .putStringValue("GlobalId", model.globalId)
                .putBoolean("IsListed", Boolean.parseBoolean(model.isListed))
                .putStringValue("PayeeType", model.payeeType != null ? model.payeeType.name() : null)
                .putStringValue("PaymentOption", model.paymentOption != null ? model.paymentOption.name() : null)
                .putString("Name", model.name)
                .putStringValue("Nickname", StringUtils.stripToNull(model.nickname))
                .putStringValue("Address1", model.address1)
                .putStringValue("Address2", StringUtils.stripToNull(model.address2))
                .putStringValue("City", StringUtils.stripToNull(model.city))
                .putStringValue("State", StringUtils.stripToNull(model.state))
                .putStringValue("ZipCode", StringUtils.stripToNull(model.zipCode))
                .putStringValue("SubscriberAccountNumber", StringUtils.stripToNull(model.subscriberAccountNumber))
                .putStringValue("PayAccountNumber", StringUtils.stripToNull(model.payAccountNumber))
                .putStringValue("PayAccountType", model.payAccountType != null ? model.payAccountType.name() : null)
                .putStringValue("RoutingNumber", StringUtils.stripToNull(model.routingNumber))
                .putStringValue("Phone", StringUtils.stripToNull(model.phone))
                .putStringValue("Email", StringUtils.stripToNull(model.email))
                .putStringValue("Keyword", StringUtils.stripToNull(model.keyword));
    }

    Payee addPayee(final Payee payee) {
        final String json = postJson(null, "Payees/Add", payeeToParams(payee));
        // The reply carries the full payee list, which replaces the local one before the new payee
        // is looked up by the ids the server returned.
        final PayeesResponse response = parseJson(json, PayeesResponse.class);
        updatePayees(response.payees);
        // Returns NO_PAYEE when the returned ids match no payee in the refreshed list.
        return findPayee(response.newLocalId, response.newGlobalId);
    }

    Payee modifyPayee(final Payee payee) {
        final String json = postJson(null, "Payees/Modify", payeeToParams(payee));
        final PayeesResponse response = parseJson(json, PayeesResponse.class);
        updatePayees(response.payees);
        // Looks the payee up again by its own ids so the caller gets the instance now held in the
        // list.
        return findPayee(payee.localId, payee.globalId);
    }

    void deletePayee(final Payee payee) {
        final String json = postJson(null, "Payees/Delete", new JsonBuilder().putString("LocalId", payee.localId));
        final PayeesResponse response = parseJson(json, PayeesResponse.class);
        updatePayees(response.payees);
    }

    Payee findPayee(final String localId, final String globalId) {
        // Returns the first payee matching by id, or the shared NO_PAYEE.
        for (Payee payee : unmodifiablePayees) {
            if (payee.isEqualById(localId, globalId)) {
                return payee;
            }
        }
        return NO_PAYEE;
    }

    void cancelPayment(final Payment payment) {
        // The reply is merged like a payments load, so the cancelled payment keeps its object and
        // gets its new status.
        final PaymentsResponse response = parseJson(postJson(null, "Payments/Cancel",
                withHistoryToken(new JsonBuilder().putString("PaymentId", payment.id))),
                PaymentsResponse.class);
        updatePayments(response);
    }

    Payment addPayment(final Payment payment) {
        final JsonBuilder paymentParams = withHistoryToken(new JsonBuilder());

        paymentParams.putObject("Payee", payeeToParams(payment.payee));
        paymentParams.putString("BpKey", payment.bpKey);
        // toPlainString avoids exponent notation: an amount of 1E+2 is sent as "100".
        paymentParams.putString("Amount", payment.amount.toPlainString());
        paymentParams.putString("PaymentDate", LocalDateSerializer.formatLocalDate(payment.paymentDate));
        paymentParams.putString("Memo", StringUtils.stripToNull(payment.memo));
        paymentParams.putString("PaymentReferenceId", StringUtils.stripToNull(payment.paymentReferenceId));

        final String paymentJson = postJson(null, "Payments/Add", paymentParams);
        final PaymentsResponse paymentsResponse = parseJson(paymentJson, PaymentsResponse.class);
        updatePayments(paymentsResponse);

        // The new payment is looked up after the merge so the returned object is the one held in
        // the list.
        for (Payment p : unmodifiablePayments) {
            if (StringUtils.equals(p.id, paymentsResponse.newPaymentId)) {
                return p;
            }
        }
        throw new RuntimeException("NewPaymentId is invalid or null");
    }

    private JsonBuilder withHistoryToken(JsonBuilder paymentsRequest) {
        return paymentsRequest.putString("HistoryToken", historyToken);
    }

    /**
     * Finds the account with this bpKey after refreshing account type codes; a null or unknown key
     * returns NO_ACCOUNT.
     */
    BillPayAccount buildUrl(String bpKey) {
        for (BillPayAccount a : getRefreshedAccounts()) {
            if (bpKey != null && bpKey.equals(a.bpKey)) {
                return a;
            }
        }
        return NO_ACCOUNT;
    }

    /**
     * Copies only the non-null fields of b onto a, so a partial reply such as a status-only cancel
     * update keeps the existing amount, dates and payee.
     */
    private void mergePayment(Payment a, Payment b) {
        if (b.amount != null) {
            a.amount = b.amount;
        }
        if (b.dateDueUtc != null) {
            a.dateDueUtc = b.dateDueUtc;
        }
        if (b.memo != null) {
            a.memo = b.memo;
        }
        if (b.paymentDate != null) {
            a.paymentDate = b.paymentDate;
        }
        if (b.processingDateUtc != null) {
            a.processingDateUtc = b.processingDateUtc;
        }
        if (b.status != null) {
            a.status = b.status;
        }
        if (b.payee != null) {
            a.payee = b.payee;
        }
        if (b.paymentReferenceId != null) {
            a.paymentReferenceId = b.paymentReferenceId;
        }
    }
}
