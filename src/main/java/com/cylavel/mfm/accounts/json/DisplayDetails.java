/*
 * A labelled display entry with a code, its display values and its unmasked values.
 */
package com.cylavel.mfm.accounts.json;

public class DisplayDetails
{
    public String code;
    public String label;
    public String[] values;
    public String[] unmaskedValues;
}
