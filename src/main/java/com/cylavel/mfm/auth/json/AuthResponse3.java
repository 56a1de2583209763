/*
 * AuthResponse variant whose error is parsed into an MwResponse.MwError.
 */
package com.cylavel.mfm.auth.json;

import com.cylavel.mfm.MwResponse;

public class AuthResponse3
    extends AuthResponse {
    public MwResponse.MwError error;
}
