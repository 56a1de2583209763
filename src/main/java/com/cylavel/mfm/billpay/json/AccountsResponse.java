/*
 * Deserialized response holding payees, bill-pay accounts and a payments-history token string.
 */
package com.cylavel.mfm.billpay.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class AccountsResponse extends MwResponse {
    public List<Payee> payees;
    public List<BillPayAccount> accounts;
    public String paymentsHistoryToken;
}
