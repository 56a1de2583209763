/*
 * Ways a one-time passcode can be delivered: voice call, SMS or email.
 */
package com.cylavel.mfm.auth.json;

public enum OtpChannelType {
    VoiceCall,
    Sms,
    Email
}
