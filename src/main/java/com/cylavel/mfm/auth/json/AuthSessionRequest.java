package com.cylavel.mfm.auth.json;

/**
 * The fields common for all Requests related to authentication sessions
 */
public class AuthSessionRequest {
    public String session;
}
