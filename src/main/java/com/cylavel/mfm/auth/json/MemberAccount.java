/*
 * One member account: its number, passphrase, member token, display name, masked number and
 * account list.
 */
package com.cylavel.mfm.auth.json;

import java.util.List;

public class MemberAccount {
    public String number;
    public String ofxPassphrase;
    public String memberToken;

    public String displayName;
    public String maskedNumber;
    public List<String> accounts;
}
