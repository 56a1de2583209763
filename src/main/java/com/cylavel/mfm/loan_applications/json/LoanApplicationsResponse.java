/*
 * JSON response body that carries the list of loan application entries.
 */
package com.cylavel.mfm.loan_applications.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class LoanApplicationsResponse extends MwResponse {
    public List<LoanApplicationDto> loanApplications;
}
