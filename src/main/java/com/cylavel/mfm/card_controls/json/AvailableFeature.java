/*
 * Lists card features a client may query through Card.hasAvailableFeature, where UNKNOWN and
 * DISABLE always report false.
 */
package com.cylavel.mfm.card_controls.json;

public enum AvailableFeature
{
    UNKNOWN,
    LIMITS,
    DISABLE,
    REORDERNEW,
    REORDERSAME,
    MARKLOST,
    BILLINGADDRESS,
    TRAVEL,
    PIN,
}
