/*
 * Maps payment statuses to display strings from the app resources. One overload covers the
 * detailed history status and the other the coarse transaction status, and the two overloads share
 * the success, failed and pending strings. PaypalHistoryAdapter uses the detailed overload for a
 * row's status text.
 */
package com.cylavel.mfm.paypal;

import static com.cylavel.common.android.AppContext.getString;

import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.paypal.json.HistoryItemStatus;
import com.cylavel.ofxclmobile.R;

class PaypalStatusLabels {

    /**
     * Each listed history status has its own string; any value not listed falls to the generic
     * unknown-payment message. A REFUNDED item therefore shows the refunded label, even though the
     * adapter's coarse mapping counts it as FAILED.
     */
    static String statusLabel(HistoryItemStatus status) {
        switch (status) {
            case SUCCESS:
                return getString(R.string.paypalPaymentStatusLabelSuccess);
            case COMPLETED:
                return getString(R.string.paypalPaymentStatusLabelCompleted);
            case CREATED:
                return getString(R.string.paypalPaymentStatusLabelCreated);
            case PROCESSING:
                return getString(R.string.paypalPaymentStatusLabelProcessing);
            case PENDING:
                return getString(R.string.paypalPaymentStatusLabelPending);
            case REVERSED:
                return getString(R.string.paypalPaymentStatusLabelReversed);
            case REFUNDED:
                return getString(R.string.paypalPaymentStatusLabelRefunded);
            case PARTIALLY_REFUNDED:
                return getString(R.string.paypalPaymentStatusLabelPartiallyRefunded);
            case REVERSED_SENDER_REQUEST:
                return getString(R.string.paypalPaymentStatusLabelReversedSenderRequest);
            case REVERSED_SENDER:
                return getString(R.string.paypalPaymentStatusLabelReversedSender);
            case FAILED:
                return getString(R.string.paypalPaymentStatusLabelFailed);
            case DENIED:
                return getString(R.string.paypalPaymentStatusLabelDenied);
            case DENIED_EXPIRE:
                return getString(R.string.paypalPaymentStatusLabelDeniedExpire);
            case REFUNDED_RECIPIENT:
                // This case uses the string named for a receiver rather than a recipient.
                return getString(R.string.paypalPaymentStatusLabelRefundedReceiver);
            case RULE_VIOLATION:
                return getString(R.string.paypalPaymentStatusLabelRuleViolation);
            case BAD_BALANCE:
                return getString(R.string.paypalPaymentStatusLabelBadBalance);
            case PAYPAL_ERROR:
                return getString(R.string.paypalPaymentStatusLabelPaypalError);
            default:
                return getString(R.string.msgPmtUnknown);
        }
    }

    /**
     * The coarse overload has three labelled cases; any other TransactionStatus value falls to the
     * same unknown-payment message as above.
     */
    static String statusLabel(TransactionStatus status) {
        switch (status) {
            case SUCCESS:
                return getString(R.string.paypalPaymentStatusLabelSuccess);
            case FAILED:
                return getString(R.string.paypalPaymentStatusLabelFailed);
            case PENDING:
                return getString(R.string.paypalPaymentStatusLabelPending);
            default:
                return getString(R.string.msgPmtUnknown);
        }
    }

}
