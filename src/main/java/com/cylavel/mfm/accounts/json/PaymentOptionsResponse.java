/*
 * Response that carries the list of PaymentOption3 entries.
 */
package com.cylavel.mfm.accounts.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class PaymentOptionsResponse extends MwResponse
{
    public List<PaymentOption3> paymentOptions;
}
