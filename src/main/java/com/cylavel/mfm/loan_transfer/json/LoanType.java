/*
 * Kinds of loan a transfer can cover.
 */
package com.cylavel.mfm.loan_transfer.json;

public enum LoanType {
    AUTO, CREDIT_CARD, PERSONAL, HOME_EQUITY_LINE, OTHER;
}
