/*
 * Holds how travel destinations may be combined, as one of two Type values.
 */
package com.cylavel.mfm.card_controls.json;

public class DestinationTravelFeature
{
    public enum Type
    {
        INTERNATIONAL_AND_DOMESTIC,
        INTERNATIONAL_OR_DOMESTIC
    }

    public Type type;
}
