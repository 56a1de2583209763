/*
 * Lists the loan application states the repository accepts; entries with any other status are
 * dropped when loading.
 */
package com.cylavel.mfm.loan_applications;

enum LoanApplicationStatus {
    IN_PROGRESS,
    APPROVED,
    CANCELED,
    INFO_REQUESTED,
    DENIED,
    PENDING
}
