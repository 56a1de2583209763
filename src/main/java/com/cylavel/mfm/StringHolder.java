/*
 * Immutable wrapper around one String reference, which may be null.
 */
package com.cylavel.mfm;

public class StringHolder {
    public final String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
