/*
 * Response that extends MwResponse and carries a single card.
 */
package com.cylavel.mfm.card_controls.json;

import com.cylavel.mfm.MwResponse;

public class CardResponse extends MwResponse
{
    public Card card;
}
