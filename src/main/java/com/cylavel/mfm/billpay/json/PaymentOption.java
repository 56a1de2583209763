/*
 * Ways a payment can be delivered; PaymentOptionAdapter labels each one.
 */
package com.cylavel.mfm.billpay.json;

public enum PaymentOption {
    CHECK,
    DIRECTDEPOSIT,
    EMAIL,
    SMS
}
