package com.cylavel.mfm.card_controls.json;

/**
 * Top-level settings for cards, travel and lookup lists.
 */
public class Settings
{
    public CardSettings cards;
    public TravelSettings travels;
    public Dictionaries dictionaries;
}
