/*
 * Keeps no state; each call asks ViewScope for the flag.
 */
package com.cylavel.common.android;

/** The flag argument of the listener call being run, as ViewScope holds it. */
public final class ListenerArguments {
    private ListenerArguments() {
    }

    public static boolean getBoolean() { return ViewScope.getBoolean(); }
}
