/*
 * Holds the extra key under which screens and steps pass the LsSession.
 */
package com.cylavel.mfm.layered_security;

class LsConstants {

    static final String
        EXTRA_LS_SESSION_KEY = "com.cylavel.mfm.layered_security.LsManager#EXTRA_LS_SESSION";
}
