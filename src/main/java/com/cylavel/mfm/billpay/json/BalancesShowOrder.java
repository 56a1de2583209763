/*
 * Constants for the order in which balances are shown.
 */
package com.cylavel.mfm.billpay.json;

public enum BalancesShowOrder {
    DEFAULT,
    AVAILABLELEDGER,
    LEDGERAVAILABLE,
    DEFAULTAVAILABLE,
    DEFAULTLEDGER;
}
