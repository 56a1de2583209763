/*
 * Keeps no state; each method asks ViewScope for one argument of the listener call being run.
 */
package com.cylavel.common.android;

/** The arguments of the listener call being run, as ViewScope holds them. */
public final class ListenerEvent {
    private ListenerEvent() {
    }

    public static boolean isUserAction() { return ViewScope.isUserAction(); }
    public static int position() { return ViewScope.getInt(); }
    public static boolean hasFocus() { return ViewScope.hasFocus(); }
    public static boolean isChecked() { return ViewScope.isChecked(); }
}
