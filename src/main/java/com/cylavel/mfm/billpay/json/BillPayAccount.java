/*
 * A bill-pay account with its ids, name, type code and preferred flag.
 */
package com.cylavel.mfm.billpay.json;

public class BillPayAccount {
    public String id;
    public String bpName;
    public String bpKey;
    public String accountTypeCode;
    public boolean isPreferredAcc;
}
