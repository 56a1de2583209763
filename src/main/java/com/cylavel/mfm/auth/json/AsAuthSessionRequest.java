/*
 * Session request that adds a dsMember string to the session field.
 */
package com.cylavel.mfm.auth.json;

public class AsAuthSessionRequest
        extends AuthSessionRequest {
    public String dsMember;
}
