package com.mitetia.sdk.cxMeasure.tracker.util;

import com.mitetia.sdk.common.configuration.SurveyStyle;
import com.mitetia.sdk.common.environment.Environment;
import com.mitetia.sdk.common.environment.BaseEnvironment.EnvironmentKey;

/**
 * The method that builds all the external service URL and version info with current environment.
 */
public class SurveyUrlBuilder {

    /**
     * Gets the URL of the ForeSee contact service in the current environment.
     *
     * @return The URL of the ForeSee contact service in the current environment.
     */
    public String getContactServiceUrl() {
        return Environment.getAsString(EnvironmentKey.FORESEE_SDK_CXMEASURE_CONTACT_SERVICE);
    }

    /**
     * Retrieve the version of the ForeSee API with the currently referenced SDK.
     *
     * @return The version of the ForeSee API with the currently referenced SDK.
     */
    public String getApiVersion() {
        // The API version is fixed in code and does not come from the environment, unlike the
        // other values here.
        return "12";
    }

    /**
     * Builds a URL for a survey joined with the survey URL base with the given style.
     *
     * @param style Style to be built.
     * @return An empty String if the given style is unsupported, a URL of a survey with the given style otherwise.
     */
    public String buildSurveyUrl(SurveyStyle style) {

        // Switching on a null style throws a NullPointerException before any case is reached.
        switch (style) {

            case LEGACY:

                // The base is appended without a separator, so the environment value must end with
                // a slash for the path to join correctly.
                return new StringBuilder().append(Environment.getAsString(EnvironmentKey.FORESEE_SDK_CXMEASURE_SURVEY_URL_BASE))
                        .append("survey/display")
                        .toString();

            case MODERN:

                // The modern base is a separate environment key from the legacy base and likewise
                // needs a trailing slash before "sv" is appended.
                return new StringBuilder().append(Environment.getAsString(EnvironmentKey.FORESEE_SDK_CXMEASURE_SURVEY_URL_BASE_MODERN))
                        .append("sv")
                        .toString();

            default:

                // Any style without a case here yields an empty string rather than an exception;
                // callers must check for it.
                return "";
        }
    }

    /**
     * Retrieve the version of the ForeSee SDK for CX Measure.
     *
     * @return The version of the ForeSee SDK for CX Measure.
     */
    public String getSdkVersion() {
        return Environment.getAsString(EnvironmentKey.FORESEE_SDK_VERSION);
    }

    /**
     * Get the base part of the url of a survey.
     *
     * @return The base url of the given survey.
     */
    public String getSurveyUrlBase() {
        return Environment.getAsString(EnvironmentKey.FORESEE_SDK_CXMEASURE_SURVEY_URL_BASE);
    }

    /**
     * Get the path url of a survey.
     *
     * @return The path url of the given survey.
     */
    public String getSurveyPathUrl() {

        // Joins the legacy base with "survey/", so the result ends in a slash ready for a further
        // path segment.
        return new StringBuilder()
                .append(getSurveyUrlBase())
                .append("survey/")
                .toString();
    }
}
