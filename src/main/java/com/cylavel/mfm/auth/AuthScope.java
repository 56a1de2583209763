package com.cylavel.mfm.auth;

/** Authentication scope sent to the middleware. */
public enum AuthScope {
    /** Used for the normal authentication. */
    OFX,

    /** Used for the application-wide public authentication. */
    PUBLIC,

    /**
     * Scope used for widget authentication; sent in lower case like the others.
     */
    WIDGET
}
