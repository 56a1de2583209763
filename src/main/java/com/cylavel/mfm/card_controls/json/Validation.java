/*
 * Verification values an action may require: CVV or SSN.
 */
package com.cylavel.mfm.card_controls.json;

public enum Validation
{
    CVV,
    SSN
}
