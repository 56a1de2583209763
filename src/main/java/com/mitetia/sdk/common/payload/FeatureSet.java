/*
 * Builds a feature-settings event: a BaseEvent subclass whose constructor fixes its name to
 * fs_features and its appId to a literal, and whose setFeature overloads store a FeatureKey's
 * string in either the inherited property map or the metric map. Boolean and String values go
 * through putProperty, Integer values are widened to Double and go through putMetric, and each
 * overload returns the event so calls can be chained. getEventType reports the name field, so the
 * event's type is the value set in the constructor.
 */
package com.mitetia.sdk.common.payload;

import com.google.gson.annotations.SerializedName;

public class FeatureSet extends BaseEvent {
    /**
     * Event name that every constructed FeatureSet carries; getEventType returns it through
     * getName.
     */
    public static final String FEATURES_NAME = "fs_features";

    @SerializedName("name")
    private String name;

    public FeatureSet() {
        populateDefaults();
        // Set after populateDefaults() so that whatever it sets up cannot overwrite the fixed
        // event name.
        name = FEATURES_NAME;
        // Replaces the appId field inherited from BaseEvent with a fixed literal, after
        // populateDefaults has run.
        appId = "funcxm";
    }

    /**
     * Keys a feature can be stored under. For each constant, the string, the Gson name and the
     * Java name are the same text, so getName gives the same result as name().
     */
    public enum FeatureKey {
        @SerializedName("repeatDaysAfterComplete")
        repeatDaysAfterComplete("repeatDaysAfterComplete"),
        @SerializedName("repeatDaysAfterAccept")
        repeatDaysAfterAccept("repeatDaysAfterAccept"),
        @SerializedName("repeatDaysAfterDecline")
        repeatDaysAfterDecline("repeatDaysAfterDecline"),
        @SerializedName("replayEnabled")
        replayEnabled("replayEnabled"),
        @SerializedName("skipPooling")
        skipPooling("skipPooling"),
        @SerializedName("debugLoggingEnabled")
        debugLoggingEnabled("debugLoggingEnabled"),
        @SerializedName("customLogoName")
        customLogoName("customLogoName"),
        @SerializedName("notificationType")
        notificationType("notificationType"),
        @SerializedName("emailOnlyContactNotification")
        emailOnlyContactNotification("emailOnlyContactNotification"),
        @SerializedName("notificationIcon")
        notificationIcon("notificationIcon"),
        @SerializedName("localNotificationDelay")
        localNotificationDelay("localNotificationDelay"),
        @SerializedName("cppParameters")
        cppParameters("cppParameters"),
        @SerializedName("enableWhitelist")
        enableWhitelist("enableWhitelist"),
        @SerializedName("whitelistedHosts")
        whitelistedHosts("whitelistedHosts"),
        @SerializedName("appName")
        appName("appName"),
        @SerializedName("measures")
        measures("measures"),
        @SerializedName("measure_launchCount")
        measure_launchCount("measure_launchCount"),
        @SerializedName("measure_daysSinceFirstLaunch")
        measure_daysSinceFirstLaunch("measure_daysSinceFirstLaunch"),
        @SerializedName("measure_daysSinceLastLaunch")
        measure_daysSinceLastLaunch("measure_daysSinceLastLaunch"),
        @SerializedName("measure_pageViews")
        measure_pageViews("measure_pageViews"),
        @SerializedName("measure_significantEventThresholds")
        measure_significantEventThresholds("measure_significantEventThresholds"),
        @SerializedName("measure_combinedCriteria")
        measure_combinedCriteria("measure_combinedCriteria"),
        @SerializedName("measure_surveyStyle")
        measure_surveyStyle("measure_surveyStyle"),
        @SerializedName("invite_logo")
        invite_logo("invite_logo"),
        @SerializedName("invite_header")
        invite_header("invite_header"),
        @SerializedName("invite_baseColor")
        invite_baseColor("invite_baseColor"),
        @SerializedName("feedback")
        feedback("feedback"),
        @SerializedName("feedback_name")
        feedback_name("feedback_name"),
        @SerializedName("feedback_feedbackId")
        feedback_feedbackId("feedback_feedbackId"),
        @SerializedName("replayStorage_replayStorageLimitAsPercentageOfTotalSpace")
        replayStorage_replayStorageLimitAsPercentageOfTotalSpace("replayStorage_replayStorageLimitAsPercentageOfTotalSpace"),
        @SerializedName("replayStorage_replayCellularTransmissionLimitMegabytes")
        replayStorage_replayCellularTransmissionLimitMegabytes("replayStorage_replayCellularTransmissionLimitMegabytes"),
        @SerializedName("replayStorage_replayStorageLimitMegabytes")
        replayStorage_replayStorageLimitMegabytes("replayStorage_replayStorageLimitMegabytes"),
        @SerializedName("supportLandscape")
        supportLandscape("supportLandscape");

        private final String featureName;

        FeatureKey(String featureName) {
            this.featureName = featureName;
        }

        public String getName() {
            return this.featureName;
        }
    }

    /**
     * Stores the flag as a property under the key's string. The cast succeeds only if putProperty
     * returns a FeatureSet, and that keeps chained calls typed as FeatureSet.
     */
    public FeatureSet setFeature(FeatureKey key, Boolean value) {
        return (FeatureSet) putProperty(key.getName(), (Object) value);
    }

    /**
     * Integers are kept as metrics, not properties: setFeature(localNotificationDelay, 30) calls
     * putMetric with 30.0. A null Integer throws NullPointerException at intValue().
     */
    public FeatureSet setFeature(FeatureKey key, Integer value) {
        return (FeatureSet) putMetric(key.getName(), Double.valueOf(value.intValue()));
    }

    public FeatureSet setFeature(FeatureKey key, String value) {
        return (FeatureSet) putProperty(key.getName(), (Object) value);
    }

    /**
     * Returns the name field, which is FEATURES_NAME for any object built through the constructor.
     */
    @Override
    public Object getEventType() {
        return getName();
    }

    public String getName() {
        return name;
    }
}
