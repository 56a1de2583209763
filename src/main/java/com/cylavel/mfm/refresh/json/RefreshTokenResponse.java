/*
 * Data holder pairing an access token string with an integer expiry value.
 */
package com.cylavel.mfm.refresh.json;

public class RefreshTokenResponse {
    public String accessToken;

    public int expiresIn;
}
