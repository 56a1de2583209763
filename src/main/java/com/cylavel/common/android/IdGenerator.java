/*
 * Each call gives a new random UUID in its 36-character dashed form.
 */
package com.cylavel.common.android;

import java.util.UUID;

/** Unique ids for client-made records. */
public final class IdGenerator {
    private IdGenerator() {
    }

    public static String next() {
        return UUID.randomUUID().toString();
    }
}
