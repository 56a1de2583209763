/*
 * Feeds values into a murmur3 128-bit hasher as one tagged, terminated record per value, and build
 * returns the resulting hash.
 */
package com.cylavel.common.lang;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

/**
 * Builds a hash of a sequence of values from their text; null and "null" differ, and the values'
 * boundaries count.
 */
public class FingerprintBuilder {
    private final Hasher hasher = Hashing.murmur3_128().newHasher();

    public FingerprintBuilder addValues(Object... values) {
        for (Object v : values) {
            if (v == null) {
                hasher.putByte((byte) 0);
            } else {
                hasher.putByte((byte) 1);
                hasher.putString(String.valueOf(v), StandardCharsets.UTF_8);
            }
            // UTF-8 text never contains the byte 0xFF, so this terminator cannot occur inside a
            // value, which makes ["ab"] hash differently from ["a", "b"].
            hasher.putByte((byte) -1);
        }
        return this;
    }

    public HashCode build() {
        return hasher.hash();
    }
}
