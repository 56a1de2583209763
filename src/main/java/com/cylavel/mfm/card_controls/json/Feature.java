/*
 * Three feature groups: activation, PIN and travel.
 */
package com.cylavel.mfm.card_controls.json;

public enum Feature
{
    ACTIVATION,
    PIN,
    TRAVEL,
}
