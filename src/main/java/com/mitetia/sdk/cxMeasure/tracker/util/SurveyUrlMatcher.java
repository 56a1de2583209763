/*
 * Recognizes survey completion pages by their URL, through one lazily created shared instance.
 */
package com.mitetia.sdk.cxMeasure.tracker.util;

import com.mitetia.sdk.common.environment.Environment;
import com.mitetia.sdk.common.environment.BaseEnvironment.EnvironmentKey;

public class SurveyUrlMatcher {

    private static SurveyUrlMatcher instance;
    private static String thankYouPathSuffix = "/ty";
    public static String processUrl = Environment.getAsString(EnvironmentKey.FORESEE_SDK_CXMEASURE_SURVEY_URL_BASE) + "survey/process";

    public static SurveyUrlMatcher getInstance() {

        if (instance == null) {
            instance = new SurveyUrlMatcher();
        }
        return instance;
    }

    public boolean isSurveyCompletionUrl(String url) {

        // True when the URL contains the process URL built at class load, or ends exactly in
        // "/ty"; a URL ending in "/ty?x=1" does not match. A null url throws.
        return url.contains(processUrl) || url.endsWith(thankYouPathSuffix);
    }
}
