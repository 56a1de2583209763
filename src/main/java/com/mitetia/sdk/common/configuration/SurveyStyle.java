package com.mitetia.sdk.common.configuration;

import java.util.Locale;

/**
 * An instance of this enum indicates what type of survey a user will be presented with.
 */
public enum SurveyStyle {
    MODERN("modern"),
    LEGACY("legacy");

    String style;

    SurveyStyle(String style) {
        this.style = style;
    }

    /**
     * Switch on the string here and return its corresponding {@link SurveyStyle}. If the string
     * DOESN'T match an enum, we return {@link SurveyStyle#LEGACY}.
     *
     * @param surveyStyle the string representing the enum
     * @return the corresponding SurveyStyle or LEGACY if the string wasn't matched
     */
    public static SurveyStyle getStyleForString(String surveyStyle) {
        surveyStyle = surveyStyle.toLowerCase(Locale.CANADA);

        switch (surveyStyle) {
            case "legacy":
                return LEGACY;
            case "modern":
                return MODERN;
            default:
                // Any unrecognised value, including an empty string, falls back to LEGACY.
                return LEGACY;
        }
    }

    @Override
    public String toString() {
        return this.style;
    }
}
