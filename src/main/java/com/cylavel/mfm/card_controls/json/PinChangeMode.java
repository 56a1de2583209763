/*
 * Ways a PIN change is done: natively or by phone call.
 */
package com.cylavel.mfm.card_controls.json;

public enum PinChangeMode
{
    NATIVE,
    PHONE_CALL
}
