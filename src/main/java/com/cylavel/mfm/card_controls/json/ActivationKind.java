/*
 * Holds one activation option: its kind, source, PIN display rule and required validations.
 */
package com.cylavel.mfm.card_controls.json;

import java.util.List;

public class ActivationKind
{
    public String kind;
    public String source;
    public PinOnActivation pin;
    public List<Validation> validation;
}
