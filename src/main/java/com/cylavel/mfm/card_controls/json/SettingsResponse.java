package com.cylavel.mfm.card_controls.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

/**
 * Server reply with settings and the user's cards.
 */
public class SettingsResponse extends MwResponse
{
    public Settings settings;
    public List<Card> cards;
}
