/*
 * Has no members; its private constructor prevents creating instances.
 */
package com.cylavel.mfm.network;

public final class Utils2 {

    /**
     * utility class
     */
    private Utils2() {
    }
}
