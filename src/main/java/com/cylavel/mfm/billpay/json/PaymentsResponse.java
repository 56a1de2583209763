/*
 * Response carrying payments, a new payment id and a history token.
 */
package com.cylavel.mfm.billpay.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class PaymentsResponse extends MwResponse {
    public List<Payment> payments;
    public String newPaymentId;
	public String historyToken;
}
