/*
 * Card-wide settings: activation kinds, PIN change phone settings and a message text.
 */
package com.cylavel.mfm.card_controls.json;

public class CardSettings
{
    public CardActivation activate;
    public ChangePinSettings changePin;
    public String cardCanNotBeEnabledMessage;
}
