/*
 * Parsed reply to an auth call: tokens with expiresIn, session and flow fields, OTP channel
 * choices, member accounts, agreement settings and sign-on data.
 */
package com.cylavel.mfm.auth.json;

import com.cylavel.mfm.auth.AuthExtraAction;
import com.cylavel.mfm.auth.Required;

import java.util.Date;
import java.util.List;

public class AuthResponse {
    public String accessToken;
    public int expiresIn;
    public String refreshToken;
    public String deepTargetId;
    public String session;
    public String tokenType;
    public AuthExtraAction extraActionId;
    public String message;
    public String wizardId;
    public String scope;

    // Phone or email or other multi factor authentication method selection
    public List<OtpChannel> otpChannels;

    /**
     * Each entry carries an account number, passphrase and member token, plus display fields.
     */
    public List<MemberAccount> memberAccounts;

    public AgreementSettings agreementSettings;
    public String adobeAnalyticsId;

    public Date lastSignedOnUtc;

    public String data1;
    public List<Required> required;
}
