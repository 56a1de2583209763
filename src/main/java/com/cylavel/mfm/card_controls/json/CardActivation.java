/*
 * Wraps the list of activation kinds a card may be activated with.
 */
package com.cylavel.mfm.card_controls.json;

import java.util.List;

public class CardActivation
{
    public List<ActivationKind> kinds;
}
