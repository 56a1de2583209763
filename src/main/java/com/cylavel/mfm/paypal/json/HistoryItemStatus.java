/*
 * Lists the status values a history entry's Status key may hold; Jackson matches incoming JSON
 * strings against these constant names.
 */
package com.cylavel.mfm.paypal.json;

public enum HistoryItemStatus {
    COMPLETED,
    PENDING,
    REVERSED,
    REFUNDED,
    PARTIALLY_REFUNDED,
    REVERSED_SENDER_REQUEST,
    REVERSED_SENDER,
    DENIED_EXPIRE,
    REFUNDED_RECIPIENT,
    RULE_VIOLATION,
    BAD_BALANCE,
    PAYPAL_ERROR,
    SUCCESS,
    DENIED,
    CREATED,
    PROCESSING,
    FAILED
}
