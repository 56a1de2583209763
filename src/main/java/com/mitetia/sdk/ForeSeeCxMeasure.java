/*
 * Static calls forward to the single tracking context and read either its current configuration or
 * its internal one. Either may be null before setup, and then readers return empty maps or null
 * and setContactDetails does nothing. The shared SDK code drives the overrides: prepareProduct
 * builds the facade over the tracking context, initStubInstance puts a stub facade in its place,
 * completeProductInitialization hands the new configuration to the context, and resetProductState
 * asks the context to reset.
 */
package com.mitetia.sdk;

import android.app.Application;

import com.mitetia.sdk.common.SdkLogger;
import com.mitetia.sdk.common.configuration.Configuration;
import com.mitetia.sdk.common.configuration.ContactType;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;
import com.mitetia.sdk.cxMeasure.tracker.listeners.BaseInviteListener;
import com.mitetia.sdk.internal.ForeSeeCxMeasureFacade;
import com.mitetia.sdk.internal.ForeSeeCxMeasureFacadeStub;

import java.util.HashMap;
import java.util.Map;

/**
 * The survey product: its public calls go to the tracking context, which counts launches, page
 * views and significant events and invites the customer once a measure's criteria are met.
 */
public class ForeSeeCxMeasure extends ForeSeeBase {
    /**
     * Holds the facade from prepareProduct or the stub from initStubInstance, whichever ran last.
     */
    protected static ForeSeeCxMeasureFacade instance;

    public static void checkIfEligibleForSurvey() {
        TrackingContext.Instance().checkIfEligibleForSurvey();
    }

    public static void setInviteListener(BaseInviteListener listener) {
        TrackingContext.Instance().setInviteListener(listener);
    }

    public static void customInviteAccepted() {
        TrackingContext.Instance().inviteAccepted();
    }

    public static void customInviteDeclined() {
        TrackingContext.Instance().inviteDeclined();
    }

    public static Map<String, String> getAllCPPs() {
        IConfiguration configuration = TrackingContext.Instance().getCurrentConfiguration();
        // Returns a copy, so a caller's changes don't reach the configuration, and an empty map
        // when no configuration is loaded yet.
        return configuration == null ? new HashMap<String, String>() : new HashMap<>(configuration.getCpps());
    }

    public static String getCPPValue(String key) {
        // Null both for a missing key and when no configuration is loaded.
        return getAllCPPs().get(key);
    }

    public static String getContactDetails() {
        // Looks the details up under the preferred contact type held by the tracking context.
        return getContactDetails(getPreferredContactType());
    }

    public static String getContactDetails(ContactType contactType) {
        IConfiguration configuration = TrackingContext.Instance().getCurrentConfiguration();
        return configuration == null ? null : configuration.getContactDetails(contactType);
    }

    public static Map<ContactType, String> getAllContactDetails() {
        Configuration configuration = TrackingContext.Instance().getInternalConfiguration();
        // Reads the internal configuration, not the current one; its getAllContactDetails already
        // returns a copy.
        return configuration == null ? new HashMap<ContactType, String>() : configuration.getAllContactDetails();
    }

    public static void setContactDetails(ContactType contactType, String contact) {
        Configuration configuration = TrackingContext.Instance().getInternalConfiguration();
        if (configuration != null) {
            // Without an internal configuration the value is dropped, not kept for later.
            configuration.setContactDetails(contactType, contact);
        }
    }

    /** A contact with an @ is taken as an e-mail address, anything else as a phone number. */
    public static void setContactDetails(String contact) {
        setContactDetails(contact != null && contact.contains("@") ? ContactType.Email : ContactType.PhoneNumber, contact);
    }

    public static ContactType getPreferredContactType() {
        return TrackingContext.Instance().getPreferredContactType();
    }

    public static void setPreferredContactType(ContactType contactType) {
        TrackingContext.Instance().setPreferredContactType(contactType);
    }

    public static void incrementPageViews() {
        TrackingContext.Instance().incrementPageViews();
    }

    public static void incrementSignificantEventCountWithKey(String key) {
        TrackingContext.Instance().incrementSignificantEventsCountWithKey(key);
    }

    public static void showInviteForSurveyID(String surveyID) {
        TrackingContext.Instance().showInviteForSurveyID(surveyID);
    }

    public static void showSurveyForSurveyID(String surveyID) {
        TrackingContext.Instance().showSurveyForSurveyID(surveyID);
    }

    @Override
    protected boolean prepareProduct(Application application, IConfiguration config) {
        // Always returns true; the configuration argument is not used here.
        instance = new ForeSeeCxMeasureFacade(application, TrackingContext.Instance());
        return true;
    }

    @Override
    protected void initStubInstance() {
        instance = new ForeSeeCxMeasureFacadeStub();
    }

    @Override
    protected void completeProductInitialization(Application application, IConfiguration oldConfig, IConfiguration newConfig) {
        // Only the new configuration is passed on; the application and the old configuration are
        // unused.
        TrackingContext.Instance().setConfiguration(newConfig);
    }

    @Override
    protected void logFeatures(Application application, IConfiguration config) {
        // A ConfigurationStub also passes this check and logs 0 measures, since its list starts
        // empty.
        if (config instanceof Configuration) {
            SdkLogger.logMessage(SdkLogger.LogLevel.INFO, LogTags.SDK_COMMON,
                    "CxMeasure configured with " + ((Configuration) config).getMeasures().size() + " measure(s)");
        }
    }

    @Override
    protected void resetProductState() {
        TrackingContext.Instance().resetState();
    }
}
