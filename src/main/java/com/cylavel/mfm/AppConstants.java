/*
 * Holds three int constants, 0, 1 and 2, and cannot be instantiated.
 */
package com.cylavel.mfm;

public final class AppConstants {

    private AppConstants() {

    }

    public static final int KIND_FIRST = 0;

    public static final int KIND_SECOND = 1;

    public static final int KIND_THIRD = 2;

}
