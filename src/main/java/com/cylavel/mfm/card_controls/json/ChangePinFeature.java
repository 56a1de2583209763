/*
 * PIN change setting: the change mode and the validations it requires.
 */
package com.cylavel.mfm.card_controls.json;

import java.util.List;

public class ChangePinFeature
{
    public PinChangeMode mode;
    public List<Validation> validation;
}
