/*
 * Refunds the history transaction held in the shared PaypalPaymentContext and reports the outcome.
 * onLoadBody posts the refund and keeps the response. onStartBody records an analytics event and
 * shows either the server's error message or a confirmation. onCancelBody handles authorization
 * failures and other errors from the load. Analytics read the transaction's payment type, account
 * and amount, so paymentContext.transaction must be set before this task runs.
 */
package com.cylavel.mfm.paypal;

import com.cylavel.common.android.AppContext;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.Runnables;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.layered_security.AuthorizationResult;
import com.cylavel.mfm.layered_security.LsAuthorizationException;
import com.cylavel.mfm.layered_security.VerificationNotPossibleActivity;
import com.cylavel.mfm.paypal.json.HistoryItem2;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import javax.xml.ws.http.HTTPException;

import javax.inject.Inject;

public class PaypalRefundTask extends ResourceLoader {
    @Inject
    PaypalService service;
    @Inject
    PaypalHistoryHolder historyHolder;

    @Inject
    PaypalPaymentContext paymentContext;

    /**
     * Set by onLoadBody and read by onStartBody; null leaves onStartBody doing nothing.
     */
    MwResponse response;

    @Override
    protected void onLoadBody() {
        // The history item is passed where a PayKeyHolder is expected, so its pay key identifies
        // the payment to refund.
        response = service.refundPayment(paymentContext.transaction);
    }

    @Override
    protected void onStartBody() {
        if (response != null) {
            HistoryItem2 transaction = paymentContext.transaction;
            ViewAnalytics.trackFromPrefix(new AnalyticsMetaEvent(EventType.PAYPAL_REFUND)
                    .put(AnalyticsMetaField.ACTION, "PAYPAL_REFUND")
                    .put(AnalyticsMetaField.RESULT_KEY, "Error".equals(response.messageSeverity) ? "failed" : "success")
                    .put(AnalyticsMetaField.TYPE, transaction.paymentType.name())
                    .put(AnalyticsMetaField.CURRENCY, MfmUtils.currencyCode)
                    .put(AnalyticsMetaField.TO_ACCOUNT, transaction.account.id)
                    .put(AnalyticsMetaField.TO_ACCT_TYPE, transaction.account.type.name())
                    .put(AnalyticsMetaField.VALUE, paymentContext.transaction.amount.doubleValue()));
            if ("Error".equals(response.messageSeverity)) {
                // The error dialog is shown without finishRunnable, unlike the success dialog
                // below.
                MfmApp.showDialog(response.message);
            }
            else {
                // On success the confirmation dialog gets finishRunnable as its callback.
                MfmApp.showDialog(AppContext.getString(R.string.msgCanceledPayment), Runnables.finishRunnable);
                // Called after a successful refund, on the same member-scoped history holder that
                // PaypalHistoryAdapter's data comes from.
                historyHolder.getLatest();
            }
        }
    }

    @Override
    protected void onCancelBody() {
        if (getLastError() instanceof LsAuthorizationException) {
            // A user-cancelled authorization closes the current activity with no dialog and no
            // analytics event.
            if (((LsAuthorizationException) getLastError()).result == AuthorizationResult.USER_CANCELED) {
                AppContext.currentActivity().finish();
            }
            else {
                ActivityLauncher.create().launchForDefaultResultTo(VerificationNotPossibleActivity.class);
            }
        }
        else {
            HistoryItem2 transaction = paymentContext.transaction;
            // Only here is the HTTP status code or exception message added; the fallback 0 and
            // null fill the arguments only when their condition is false.
            ViewAnalytics.trackFromPrefix(new AnalyticsMetaEvent(EventType.PAYPAL_REFUND)
                    .put(AnalyticsMetaField.ACTION, "PAYPAL_REFUND")
                    .put(AnalyticsMetaField.RESULT_KEY, "failed")
                    .putIf(getLastError() instanceof HTTPException, AnalyticsMetaField.ERROR_CODE,
                            getLastError() instanceof HTTPException ? ((HTTPException) getLastError()).getStatusCode() : 0)
                    .putIf(getLastError() != null, AnalyticsMetaField.MESSAGE, getLastError() != null ? getLastError().getMessage() : null)
                    .put(AnalyticsMetaField.TYPE, transaction.paymentType.name())
                    .put(AnalyticsMetaField.CURRENCY, MfmUtils.currencyCode)
                    .put(AnalyticsMetaField.TO_ACCOUNT, transaction.account.id)
                    .put(AnalyticsMetaField.TO_ACCT_TYPE, transaction.account.type.name())
                    .put(AnalyticsMetaField.VALUE, paymentContext.transaction.amount.doubleValue()));
            // The error dialog is given finishRunnable as its callback.
            DialogBuilder.showError(getLastError(), Runnables.finishRunnable);
        }
    }

}
