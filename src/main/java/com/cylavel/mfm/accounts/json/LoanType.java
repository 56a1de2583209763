/*
 * Loan categories with two classifiers; UNDEFINED, UNKNOWN and a null argument fall into neither
 * the closed-end group nor the open-end group.
 */
package com.cylavel.mfm.accounts.json;

public enum LoanType
{
    UNDEFINED,
    UNKNOWN,
    OPENEND,
    CLOSEEND,
    LINEOFCREDIT,
    CREDITCARD,
    LEASE;

    public static boolean isCloseEnd(LoanType loanType)
    {
        return loanType == CLOSEEND || loanType == LEASE;
    }

    public static boolean isOpenEnd(LoanType loanType)
    {
        return loanType == OPENEND || loanType == LINEOFCREDIT || loanType == CREDITCARD;
    }
}
