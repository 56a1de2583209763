/*
 * Nullable upper counts for cards, countries and states.
 */
package com.cylavel.mfm.card_controls.json;

public class Limits
{
    public Integer maxCards;
    public Integer maxCountries;
    public Integer maxStates;
}
