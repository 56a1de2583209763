/*
 * Kinds of menu node. MenuGroupNode always uses GROUP, and the factory's sign-in and about nodes
 * use LOGIN and ABOUT.
 */
package com.cylavel.mfm.menu;

public enum MenuNodeType {
    LOGIN,
    QUICK_BALANCE,
    ABOUT,
    SETTINGS,
    EXIT,
    ACCOUNTS,
    TRANSFER,
    GRAPHS,
    MESSAGES,
    BILLPAY,
    WEB,
    RDC,
    PAYPAL,
    EFT,
    CARD_CONTROLS,
    WALLET,
    TRANSFER_BALANCE,
    CREDIT_SCORE,
    CHECK_STOP_PAYMENT,
    GLASS,
    WEARABLE_DEMO,
    SWITCH_MEMBER_ACCOUNT,
    LAYEREDSECURITY_LOCKOUT,
    CLAIMS_CENTER,
    PERSONAL_CONTACT_INFO,
    GROUP,
}
