/*
 * Transfer kinds; getTransferType returns the first operation's value.
 */
package com.cylavel.mfm.investments.json;

public enum TransferType {
    IRA_DEPOSIT,
    IRA_WITHDRAWAL,
    REGULAR_DEPOSIT,
    REGULAR_WITHDRAWAL
}
