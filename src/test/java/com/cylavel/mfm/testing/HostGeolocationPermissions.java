/*
 * Gives every GeolocationPermissions.getInstance call in the run the same framework base object,
 * built reflectively because its constructor isn't public.
 */
package com.cylavel.mfm.testing;

import android.webkit.GeolocationPermissions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device WebView's geolocation permission store, which Robolectric lacks (its WebView provider is absent): one
 * store for the run, holding no origins (the framework's base store, whose calls change nothing).
 */
@Implements(GeolocationPermissions.class)
public class HostGeolocationPermissions {
    private static GeolocationPermissions store;

    @Implementation
    protected static synchronized GeolocationPermissions getInstance() {
        // Synchronized lazy creation, so concurrent first calls still share one store.
        if (store == null) {
            store = ReflectionHelpers.callConstructor(GeolocationPermissions.class);
        }
        return store;
    }
}
