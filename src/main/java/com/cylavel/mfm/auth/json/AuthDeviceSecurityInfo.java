/*
 * Device security block of an AuthRequest, with a public key, a sign value and a timeStampUtc
 * string.
 */
package com.cylavel.mfm.auth.json;

public class AuthDeviceSecurityInfo {
    public String publicKey;
    public String sign;
    public String timeStampUtc;
}
