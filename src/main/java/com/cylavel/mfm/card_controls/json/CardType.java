/*
 * Card network kinds, with UNKNOWN as a separate value.
 */
package com.cylavel.mfm.card_controls.json;

public enum CardType
{
    UNKNOWN,
    VISA,
    MASTERCARD,
    AMERICANEXPRESS,
    DISCOVERY,
}
