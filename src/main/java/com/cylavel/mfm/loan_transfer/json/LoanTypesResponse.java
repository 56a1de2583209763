/*
 * Wrapper for a list of supported loan types.
 */
package com.cylavel.mfm.loan_transfer.json;

import java.util.List;

public class LoanTypesResponse {
    public List<LoanType> loanTypes;
}
