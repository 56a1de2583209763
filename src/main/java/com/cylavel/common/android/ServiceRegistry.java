/*
 * Exposes the static members of ResourceUtils under another class name, and cannot be
 * instantiated.
 */
package com.cylavel.common.android;

/** The injector and resources of ResourceUtils, under the name some callers use. */
public final class ServiceRegistry extends ResourceUtils {
    private ServiceRegistry() {
    }
}
