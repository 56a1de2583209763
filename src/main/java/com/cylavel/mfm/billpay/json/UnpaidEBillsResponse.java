/*
 * Response carrying the list of unpaid e-bills.
 */
package com.cylavel.mfm.billpay.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class UnpaidEBillsResponse extends MwResponse {
    public List<Ebill> unpaidEBills;
}
