/*
 * Keeps no state; each call asks ViewScope for the position.
 */
package com.cylavel.common.android;

/** The position argument of the listener call being run, as ViewScope holds it. */
public final class ListenerArgs {
    private ListenerArgs() {
    }

    public static Integer getValue() { return ViewScope.getPosition(); }
}
