/*
 * Answers whether the current listener call is user-initiated by asking ViewScope, and keeps no
 * state of its own.
 */
package com.cylavel.common.android;

/** Whether the listener call being run comes from the user's own input, as ViewScope holds it. */
public final class UserInteraction {
    private UserInteraction() {
    }

    public static boolean isUserInitiated() { return ViewScope.isUserAction(); }
}
