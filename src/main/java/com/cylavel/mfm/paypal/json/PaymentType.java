/*
 * Lists the two kinds of payment a request can declare.
 */
package com.cylavel.mfm.paypal.json;

public enum PaymentType {
 GOODS_OR_SERVICE,
 PERSONAL
}
