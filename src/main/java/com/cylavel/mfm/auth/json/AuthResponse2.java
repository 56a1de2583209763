/*
 * AuthResponse variant whose error arrives as a plain string.
 */
package com.cylavel.mfm.auth.json;

public class AuthResponse2
    extends AuthResponse {
    public String error;
}
