/*
 * E-bill on/off flags and the reasons offered when filing a bill.
 */
package com.cylavel.mfm.billpay.json;

import java.util.List;

public class EbillSettings {
    public boolean isEBillEnabled;
    public boolean isEBillFilingEnabled;
    public List<Reason> filingReasons;
}
