/*
 * One past remote deposit: account, accepted amount, scan time, item id, review note and status;
 * strings default to empty text.
 */
package com.cylavel.mfm.rdc.json;

import com.cylavel.mfm.TransactionStatus;

import java.math.BigDecimal;
import java.util.Date;

public class RdcHistoryItem
{
    public String accountDisplayName = "";
    public String accountNumber = "";

    public BigDecimal acceptedAmount;

    public Date scanDateUtc;

    public String itemId = "";

    public String reviewNote = "";

    /**
     * Defaults to FAILED until a value is assigned.
     */
    public TransactionStatus status = TransactionStatus.FAILED;
}
