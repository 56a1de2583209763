/*
 * A bill's ids, payment due date, amount due and an optional minimum amount.
 */
package com.cylavel.mfm.billpay.json;

import java.math.BigDecimal;
import java.util.Date;

public class Ebill {
    public String billId;
    public String payeeListId;
    public Date paymentDueDate;
    public BigDecimal amountDue;
    public BigDecimal minAmountDue;
}
