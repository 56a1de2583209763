/*
 * Base feature flag; isEnabled is a Boolean, so null means unset and Card reads it as false.
 */
package com.cylavel.mfm.card_controls.json;

public class CardFeature
{
    public Boolean isEnabled;
}
