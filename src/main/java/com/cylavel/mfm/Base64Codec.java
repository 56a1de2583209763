/*
 * Encodes bytes with Android Base64 and NO_WRAP, so the text carries no line breaks.
 */
package com.cylavel.mfm;

import android.util.Base64;

/**
 * Base64 text of binary values, on one line.
 */
public final class Base64Codec {
    private Base64Codec() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
