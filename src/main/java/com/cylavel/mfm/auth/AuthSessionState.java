/*
 * Mutable holder for one authentication session, as its scope annotation marks it; collaborators
 * read and write the public fields directly. Apart from agreementSettings, which starts as a new
 * object, and enabled, which starts true, every field starts null, zero or false.
 */
package com.cylavel.mfm.auth;

import com.google.common.collect.ListMultimap;
import com.cylavel.mfm.auth.json.AgreementSettings;
import com.cylavel.mfm.auth.json.OtpChannel;
import com.cylavel.mfm.auth.json.OtpChannelType;
import com.cylavel.mfm.configurable_fields.json.EventStep;

/**
 * Holds the state of an authentication session.
 */
@AuthSessionScoped
public class AuthSessionState {
    public AgreementSettings agreementSettings = new AgreementSettings();
    public String sessionId;
    public int retryCount;
    public ListMultimap<OtpChannelType, OtpChannel> otpChannels;
    public OtpChannel selectedOtpChannel;
    public String authFlowId;
    public String session;
    public String nonce;
    public String userLogin;
    public String displayMessage;
    public String adobeAnalyticsId;
    public boolean enabled = true;
    public boolean hasCredentials;
    public boolean agreementRequired;
    public String otpChallenge;
    public Object pendingRequest;
    public EventStep currentEventStep;
    public ExpiringToken expiringToken;
    /**
     * Package-private: written by AgreementUpdater and copied into each request's localUserData by
     * MwMultiStepAuthService.
     */
    AgreementStatus agreementStatus;
}
