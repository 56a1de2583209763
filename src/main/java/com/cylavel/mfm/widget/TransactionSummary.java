/*
 * A plain value holder: the constructor copies its four arguments into public fields, which
 * callers may read or overwrite directly.
 */
package com.cylavel.mfm.widget;

import java.util.Date;

/**
 * One recent transaction of an account row in the widget cache; amounts stay as unformatted
 * strings.
 */
public class TransactionSummary {

    /**
     * Kept exactly as given; the constructor accepts null for any field.
     */
    public Date date;
    public String displayName;
    public String amount;
    public String runningBalance;

    public TransactionSummary(Date date, String displayName, String amount, String runningBalance) {
        this.date = date;
        this.displayName = displayName;
        this.amount = amount;
        this.runningBalance = runningBalance;
    }
}
