/*
 * Entry in the loan transfer history: the institution name, amount, dates and status.
 */
package com.cylavel.mfm.loan_transfer.json;

import java.math.BigDecimal;
import java.util.Date;

public class HistoryItem {
    public String fiName;
    public BigDecimal amount;
    public Status status;
    public Date submittedDate;
    public Date completedDate;

    public static enum Status {
        PENDING, COMPLETED, REJECTED, MANUAL_PENDING;
    }
}
