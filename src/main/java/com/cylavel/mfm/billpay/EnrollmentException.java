/*
 * Unchecked exception that carries the BillpayEnrollmentEventDetails to whatever code catches it.
 */
package com.cylavel.mfm.billpay;

import com.cylavel.mfm.billpay.json.BillpayEnrollmentEventDetails;

@SuppressWarnings("serial")
class EnrollmentException extends RuntimeException {
    BillpayEnrollmentEventDetails details;

    EnrollmentException(BillpayEnrollmentEventDetails details) {
        this.details = details;
    }
}
