/*
 * Lists the status values a payment disclosure can report.
 */
package com.cylavel.mfm.paypal.json;

public enum PaymentStatus {
 RTR,
 NON_RTR,
 MISSING_RECIPIENT_COUNTRY_INFORMATION
}
