/*
 * Holds the PIN change phone number and the phone text shown to the user.
 */
package com.cylavel.mfm.card_controls.json;

public class ChangePinSettings
{
    public String phone;
    public String displayedPhone;
}
