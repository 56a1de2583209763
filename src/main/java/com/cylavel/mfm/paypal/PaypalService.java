/*
 * Client for the member's PayPal endpoints, built on MfmBaseRequest under the service name
 * "PayPalService". Each method makes one call and parses the JSON reply into a typed response.
 * Settings and History are fetched with getString; registering, executing and refunding a payment
 * post the given object converted with toJsonObject.
 */
package com.cylavel.mfm.paypal;

import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.paypal.json.PayKeyHolder;
import com.cylavel.mfm.paypal.json.PaymentDisclosure;
import com.cylavel.mfm.paypal.json.PaymentRequest;
import com.cylavel.mfm.paypal.json.PaymentResult;
import com.cylavel.mfm.paypal.json.PaypalHistory;
import com.cylavel.mfm.paypal.json.PaypalSettings;

@MemberScoped
public class PaypalService extends MfmBaseRequest {

    private static final Logger2 logger = Logger2.LogFactory.create();

    /**
     * Default constructor.
     */
    protected PaypalService() {
        super("PayPalService");
    }

    final PaypalSettings fetchSettings() {
        return parseJson(getString(null, "Settings"), PaypalSettings.class);
    }

    final PaypalHistory fetchHistory() {
        return parseJson(getString(null, "History"), PaypalHistory.class);
    }

    final PaymentDisclosure onBeforeError(PaymentRequest paymentInfo) {
        // Registers the payment and returns its disclosure, which PaypalDisclosureTask reads for
        // the pay key, severity and status.
        return parseJson(postJson(null, "RegisterNewPaymentAndGetDisclosure", toJsonObject(paymentInfo)), PaymentDisclosure.class);
    }

    final PaymentResult executePayment(PayKeyHolder paymentInfo) {
        // The payment or history item is converted to JSON, and the server identifies the payment
        // by the pay key it carries.
        return parseJson(postJson(null, "ExecutePayment ", toJsonObject(paymentInfo)), PaymentResult.class);
    }

    final MwResponse refundPayment(PayKeyHolder paymentInfo) {
        return parseJson(postJson(null, "RefundPayment", toJsonObject(paymentInfo)), MwResponse.class);
    }

}
