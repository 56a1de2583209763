/*
 * Holds the payment request, its disclosure and a selected history transaction, shared by the
 * PayPal tasks.
 */
package com.cylavel.mfm.paypal;

import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.paypal.json.HistoryItem2;
import com.cylavel.mfm.paypal.json.PaymentDisclosure;
import com.cylavel.mfm.paypal.json.PaymentRequest;

@MemberScoped
public class PaypalPaymentContext {

    HistoryItem2 transaction;
    public PaymentRequest paymentInfo;
    PaymentDisclosure disclosure;

}
