/*
 * AuthRequest subtype adding tag and two data fields and redeclaring login and password.
 */
package com.cylavel.mfm.auth.json;

/**
 * {@link AuthRequest} with additional fields.
 */
public class ClientAuthRequest
        extends AuthRequest {
    public String login;
    public String password;
    public String tag;
    public String data2;
    public String data3;
}
