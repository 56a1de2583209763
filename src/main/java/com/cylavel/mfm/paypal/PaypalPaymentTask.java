/*
 * Executes the PayPal payment prepared in the shared PaypalPaymentContext and reports its outcome.
 * onLoadBody posts paymentInfo, whose pay key was copied in by PaypalDisclosureTask, and keeps the
 * PaymentResult. onStartBody records a success or failure analytics event and opens
 * PaypalStatusActivity with the status, account and funds-availability extras. onCancelBody
 * handles a load that threw. Every event dereferences paymentContext.disclosure and
 * paymentInfo.account, so both must be set before this task runs.
 */
package com.cylavel.mfm.paypal;

import com.cylavel.common.android.AppContext;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.Runnables;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.DateUtils;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.layered_security.AuthorizationResult;
import com.cylavel.mfm.layered_security.LsAuthorizationException;
import com.cylavel.mfm.layered_security.VerificationNotPossibleActivity;
import com.cylavel.mfm.paypal.json.FundingAccount;
import com.cylavel.mfm.paypal.json.PaymentResult;
import com.cylavel.mfm.paypal.json.PaymentStatus;
import com.cylavel.mfm.ui.AccountStatusActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.mfm.util.MfmUtils;
import javax.xml.ws.http.HTTPException;
import org.apache.commons.lang3.StringUtils;

import java.util.Date;

import javax.inject.Inject;

public class PaypalPaymentTask extends ResourceLoader {
    @Inject
    PaypalService paymentService;
    @Inject
    AccountsService accountService;
    @Inject
    PaypalPaymentContext paymentContext;

    /**
     * Set by onLoadBody and read by onStartBody; it may be null if the server response parsed to
     * nothing.
     */
    PaymentResult result;

    @Override
    protected void onLoadBody() {
        // paymentInfo is passed where a PayKeyHolder is expected, so the pay key it carries
        // identifies the payment being executed.
        result = paymentService.executePayment(paymentContext.paymentInfo);
    }

    @Override
    protected void onStartBody() {
        // A missing severity counts as success here; only a non-null result with severity "Error",
        // or a null result, takes the failure path.
        if (result != null && !"Error".equals(result.messageSeverity)) {
            // METHOD is derived from the disclosure status: RTR gives "international", NON_RTR
            // gives "local", and any other value, null included, gives "unknown". On this path the
            // pay key is recorded under PAYEE, while both failure events record it under
            // PAYMENT_ID.
            ViewAnalytics.trackFromPrefix(new AnalyticsMetaEvent(EventType.PAYPAL_TRANSACTION)
                    .put(AnalyticsMetaField.ACTION, "PAYPAL_PAYMENT")
                    .put(AnalyticsMetaField.RESULT_KEY, paymentContext.paymentInfo.account.type.name().toUpperCase())
                    .put(AnalyticsMetaField.RESULT_ALIAS, "success")
                    .put(AnalyticsMetaField.TYPE, paymentContext.paymentInfo.paymentType.name())
                    .put(AnalyticsMetaField.METHOD, paymentContext.disclosure.status == PaymentStatus.RTR ? "international" : paymentContext
                            .disclosure.status == PaymentStatus.NON_RTR ? "local" : "unknown")
                    .put(AnalyticsMetaField.CURRENCY, MfmUtils.currencyCode)
                    .put(AnalyticsMetaField.PAYEE, paymentContext.paymentInfo.payKey)
                    .put(AnalyticsMetaField.FROM_ACCOUNT, paymentContext.paymentInfo.account.id)
                    .put(AnalyticsMetaField.FROM_ACCT_TYPE, paymentContext.paymentInfo.account.type.name().toUpperCase())
                    .put(AnalyticsMetaField.TO_ACCT_TYPE, paymentContext.paymentInfo.paymentType.name().toUpperCase())
                    .put(AnalyticsMetaField.VALUE, paymentContext.paymentInfo.amount.doubleValue()));
            // The funds-availability text goes under SELECTED_TAB_KEY and may be null when the
            // result has no funds date. The account title is looked up so the status screen has
            // text if it cannot show the account itself.
            ActivityLauncher.create()
                    .withNamedExtra(PaypalStatusActivity.TRANSACTION_STATUS_KEY, result.getPaymentExecStatus())
                    .withNamedExtra(AccountStatusActivity.ACCOUNT_ID_KEY, paymentContext.paymentInfo.account.id)
                    .withNamedExtra(PaypalTabsActivity.SELECTED_TAB_KEY, formatFundsAvailability(result))
                    .withNamedExtra(AccountStatusActivity.FALLBACK_TEXT_KEY, formatAccount(paymentContext.paymentInfo.account))
                    .launchForResultAndFinishTo(PaypalStatusActivity.class);
        }
        else {
            ViewAnalytics.trackFromPrefix(new AnalyticsMetaEvent(EventType.PAYPAL_TRANSACTION)
                    .put(AnalyticsMetaField.ACTION, "PAYPAL_PAYMENT_FAILED")
                    .put(AnalyticsMetaField.RESULT_KEY, paymentContext.paymentInfo.account.type.name().toUpperCase())
                    .put(AnalyticsMetaField.RESULT_ALIAS, "failed")
                    .put(AnalyticsMetaField.TYPE, paymentContext.paymentInfo.paymentType.name())
                    .put(AnalyticsMetaField.METHOD, paymentContext.disclosure.status == PaymentStatus.RTR ? "international" : paymentContext
                            .disclosure.status == PaymentStatus.NON_RTR ? "local" : "unknown")
                    .put(AnalyticsMetaField.CURRENCY, MfmUtils.currencyCode)
                    .put(AnalyticsMetaField.PAYMENT_ID, paymentContext.paymentInfo.payKey)
                    .put(AnalyticsMetaField.FROM_ACCOUNT, paymentContext.paymentInfo.account.id)
                    .put(AnalyticsMetaField.FROM_ACCT_TYPE, paymentContext.paymentInfo.account.type.name().toUpperCase())
                    .put(AnalyticsMetaField.TO_ACCT_TYPE, paymentContext.paymentInfo.paymentType.name().toUpperCase())
                    .put(AnalyticsMetaField.VALUE, paymentContext.paymentInfo.amount.doubleValue()));
            // The launcher is built in steps because the available extras depend on whether a
            // result came back.
            ActivityLauncher launcher = ActivityLauncher.create();
            if (result != null) {
                // A result with severity "Error" still carries its own execution status and funds
                // text to the status screen.
                launcher.withNamedExtra(PaypalTabsActivity.SELECTED_TAB_KEY, formatFundsAvailability(result))
                        .withNamedExtra(PaypalStatusActivity.TRANSACTION_STATUS_KEY, result.getPaymentExecStatus());
            }
            else {
                // With no result at all, the status screen is told the payment FAILED.
                launcher.withNamedExtra(PaypalStatusActivity.TRANSACTION_STATUS_KEY, TransactionStatus.FAILED);
            }

            // The server message replaces the status screen's title only when it is non-empty;
            // otherwise no title extra is added.
            String message = result == null ? null : result.message;
            if (StringUtils.isNotEmpty(message)) {
                launcher.withNamedExtra(StatusActivity.EXTRA_TITLE, message);
            }

            launcher.withNamedExtra(AccountStatusActivity.ACCOUNT_ID_KEY, paymentContext.paymentInfo.account.id)
                    .withNamedExtra(AccountStatusActivity.FALLBACK_TEXT_KEY, formatAccount(paymentContext.paymentInfo.account))
                    .launchForResultAndFinishTo(PaypalStatusActivity.class);
        }
    }

    @Override
    protected void onCancelBody() {
        if (getLastError() instanceof LsAuthorizationException) {
            // A user-cancelled authorization closes the current activity without a dialog or an
            // analytics event.
            if (((LsAuthorizationException) getLastError()).result == AuthorizationResult.USER_CANCELED) {
                AppContext.currentActivity().finish();
            }
            else {
                // Any other authorization result opens the verification-not-possible screen, also
                // without analytics.
                ActivityLauncher.create().launchForDefaultResultTo(VerificationNotPossibleActivity.class);
            }
        }
        else {
            // Unlike the failure event in onStartBody, this one can also carry the HTTP status
            // code and the exception message. The fallback 0 and null values fill the arguments
            // only when their condition is false.
            ViewAnalytics.trackFromPrefix(new AnalyticsMetaEvent(EventType.PAYPAL_TRANSACTION)
                    .put(AnalyticsMetaField.ACTION, "PAYPAL_PAYMENT_FAILED")
                    .put(AnalyticsMetaField.RESULT_KEY, paymentContext.paymentInfo.account.type.name().toUpperCase())
                    .put(AnalyticsMetaField.RESULT_ALIAS, "failed")
                    .put(AnalyticsMetaField.TYPE, paymentContext.paymentInfo.paymentType.name())
                    .put(AnalyticsMetaField.METHOD, paymentContext.disclosure.status == PaymentStatus.RTR ? "international" : paymentContext
                            .disclosure.status == PaymentStatus.NON_RTR ? "local" : "unknown")
                    .putIf(getLastError() instanceof HTTPException, AnalyticsMetaField.ERROR_CODE,
                            getLastError() instanceof HTTPException ? ((HTTPException) getLastError()).getStatusCode() : 0)
                    .putIf(getLastError() != null, AnalyticsMetaField.MESSAGE, getLastError() != null ? getLastError().getMessage() : null)
                    .put(AnalyticsMetaField.CURRENCY, MfmUtils.currencyCode)
                    .put(AnalyticsMetaField.PAYMENT_ID, paymentContext.paymentInfo.payKey)
                    .put(AnalyticsMetaField.FROM_ACCOUNT, paymentContext.paymentInfo.account.id)
                    .put(AnalyticsMetaField.FROM_ACCT_TYPE, paymentContext.paymentInfo.account.type.name().toUpperCase())
                    .put(AnalyticsMetaField.TO_ACCT_TYPE, paymentContext.paymentInfo.paymentType.name().toUpperCase())
                    .put(AnalyticsMetaField.VALUE, paymentContext.paymentInfo.amount.doubleValue()));
            // The error dialog is given finishRunnable as its callback, as in the disclosure and
            // refund tasks.
            DialogBuilder.showError(getLastError(), Runnables.finishRunnable);
        }
    }

    /**
     * Returns null unless the result marks the funds date as specified. Otherwise it gives the
     * formatted month of that date, followed by a newline and the disclaimer when the disclaimer
     * is non-empty. For example, with a specified date and the disclaimer "Funds may take 2 days",
     * the text is the formatted date, a line break, then that disclaimer.
     */
    private static String formatFundsAvailability(PaymentResult result) {
        String fundsAvailabilityDateDisclaimerText = result.fundsAvailabilityDateDisclaimerText;
        Date fundsAvailabilityDate = result.fundsAvailabilityDate;
        return result.fundsAvailabilityDateSpecified ?
                StringUtils.isNotEmpty(fundsAvailabilityDateDisclaimerText)
                        ? DateUtils.formatMonth(fundsAvailabilityDate) + "\n" + fundsAvailabilityDateDisclaimerText
                        : DateUtils.formatMonth(fundsAvailabilityDate) : null;
    }

    /**
     * Looks up the full account by id and type so a formatted title can be shown, and falls back
     * to the raw account id when the service returns no account.
     */
    private CharSequence formatAccount(FundingAccount acc) {
        Account account = accountService.getAccount(acc.id, acc.type);
        return account == null ? acc.id : JavaScriptAccountFormatter.formatTitle(account);
    }

}
