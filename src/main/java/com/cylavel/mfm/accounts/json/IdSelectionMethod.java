/*
 * Selection-method constants; OptionalId is written in mixed case, unlike the others.
 */
package com.cylavel.mfm.accounts.json;

public enum IdSelectionMethod
{
    NONE,
    ID,
    OptionalId,
    TYPE
}
