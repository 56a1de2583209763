/*
 * Adds no members; it is only a second name for ResourceUtils' statics and cannot be instantiated.
 */
package com.cylavel.common.android;

/** The current activity and resources of ResourceUtils, under the name some callers use. */
public final class AppContext extends ResourceUtils {
    private AppContext() {
    }
}
