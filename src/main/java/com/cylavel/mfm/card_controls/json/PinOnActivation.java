/*
 * Whether the PIN field is hidden, optional or required at activation.
 */
package com.cylavel.mfm.card_controls.json;

public enum PinOnActivation
{
    HIDE,
    OPTIONAL,
    REQUIRED
}
