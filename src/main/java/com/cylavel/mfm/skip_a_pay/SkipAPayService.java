/*
 * Submits one skip-a-pay request and keeps what it returned. submit and submitAcceptingAgreement
 * both hand a request to the inherited execute. When doWork gets the AcceptedAgreementRequest
 * wrapper, it posts an ACCEPTED agreement status first and then calls submitSkipPay. onFinish and
 * onError pass the same request on to applyResponse and recordOutcome. Those two read the response
 * and lastValid that submitSkipPay stored, so they depend on it having run first.
 */
package com.cylavel.mfm.skip_a_pay;

import com.cylavel.common.android.UnaryOperation;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.auth.AgreementStatus;
import com.cylavel.mfm.skip_a_pay.json.SkipAPayAgreementRequest;
import com.cylavel.mfm.skip_a_pay.json.SkipAPayRequest;
import com.cylavel.mfm.skip_a_pay.json.SkipAPayResponse;

import javax.inject.Inject;

import org.joda.time.LocalDate;

@MemberScoped
public class SkipAPayService extends UnaryOperation {

    @Inject
    private SkipAPayService2 service;

    @Inject
    private AccountsService accountRepository;

    private boolean lastValid = true;
    private SkipAPayResponse response;
    LocalDate dueDate;
    boolean nightMode;
    boolean resultSuccess = true;

    protected void submitSkipPay(SkipAPayRequest arg) {
        lastValid = true;

        response = service.skipPay(arg);

        // Comparing from the literal side keeps a null severity from throwing. Only an exact
        // "Error" counts as failure, and the server message becomes the exception text.
        if ("Error".equals(response.messageSeverity)) {
            lastValid = false;
            throw new ClientMessageException(response.message);
        }
    }

    /**
     * Copies the new due date and night-mode flag from the last response, then reloads the accounts,
     * whose balances the skip changed.
     */
    protected void applyResponse(SkipAPayRequest arg) {
        dueDate = response.newDueDate;
        nightMode = response.isNightMode;

        accountRepository.accountsTask.reload();
    }

    protected void recordOutcome(SkipAPayRequest arg) {
        resultSuccess = lastValid;
    }

    void submit(SkipAPayRequest request) {
        execute(request);
    }

    /**
     * Marks the account's agreement accepted before the skip-a-pay request goes out.
     */
    void submitAcceptingAgreement(SkipAPayRequest request) {
        execute(new AcceptedAgreementRequest(request));
    }

    /**
     * Marker type: it copies the three fields unchanged, and doWork tells the two submit paths
     * apart only by instanceof.
     */
    private static class AcceptedAgreementRequest extends SkipAPayRequest {
        AcceptedAgreementRequest(SkipAPayRequest request) {
            super(request.accountId, request.feeAccountId, request.fee);
        }
    }

    @Override
    protected void doWork(Object arg) {
        // The status goes out before the skip, so it stays posted even when the skip is then
        // refused.
        if (arg instanceof AcceptedAgreementRequest)
            service.setAgreementStatus(new SkipAPayAgreementRequest(((SkipAPayRequest) arg).accountId, AgreementStatus.ACCEPTED));
        submitSkipPay((SkipAPayRequest) arg);
    }

    @Override
    protected void onError(Object arg) {
        recordOutcome((SkipAPayRequest) arg);
    }

    @Override
    protected void onFinish(Object arg) {
        applyResponse((SkipAPayRequest) arg);
    }
}
