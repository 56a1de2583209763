/*
 * A plain mutable holder that configuration loading fills and eligibility checks read. One measure
 * groups numeric thresholds, a map of event-name thresholds and a nested list of further measures
 * under a survey id and style. Setters store the values given as is.
 */
package com.mitetia.sdk.common.configuration;

import java.util.List;
import java.util.Map;

/**
 * One measure of the configuration: the survey it offers and the thresholds (launches, page
 * views, days since first and last launch, significant events, combined criteria) a user must
 * reach. Integer.MAX_VALUE marks a threshold as not used.
 */
public class MeasureConfigurationInternal {
    private int maxLaunchCount = Integer.MAX_VALUE;
    private int maxPageViews = Integer.MAX_VALUE;
    private int maxDaysSinceFirstLaunch = Integer.MAX_VALUE;
    private int maxDaysSinceLastLaunch = Integer.MAX_VALUE;
    /**
     * Null until set, so readers must handle a null map. Keys are significant-event names and
     * values are their thresholds.
     */
    private Map<String, Integer> significantEventThresholds;
    /**
     * Nested measures of the same type, so the criteria can form a tree; the list is null until
     * set.
     */
    private List<MeasureConfigurationInternal> combinedCriteria;
    private String surveyId;
    private String surveyStyle;

    public int getMaxLaunchCount() { return maxLaunchCount; }
    /**
     * The setters keep the reference they are given, so a map or list passed in stays shared with
     * the caller.
     */
    public void setMaxLaunchCount(int value) { maxLaunchCount = value; }
    public int getMaxPageViews() { return maxPageViews; }
    public void setMaxPageViews(int value) { maxPageViews = value; }
    public int getMaxDaysSinceFirstLaunch() { return maxDaysSinceFirstLaunch; }
    public void setMaxDaysSinceFirstLaunch(int value) { maxDaysSinceFirstLaunch = value; }
    public int getMaxDaysSinceLastLaunch() { return maxDaysSinceLastLaunch; }
    public void setMaxDaysSinceLastLaunch(int value) { maxDaysSinceLastLaunch = value; }
    public Map<String, Integer> getSignificantEventThresholds() { return significantEventThresholds; }
    public void setSignificantEventThresholds(Map<String, Integer> value) { significantEventThresholds = value; }
    public List<MeasureConfigurationInternal> getCombinedCriteria() { return combinedCriteria; }
    public void setCombinedCriteria(List<MeasureConfigurationInternal> value) { combinedCriteria = value; }
    public String getSurveyId() { return surveyId; }
    public void setSurveyId(String value) { surveyId = value; }
    public String getSurveyStyle() { return surveyStyle; }
    public void setSurveyStyle(String value) { surveyStyle = value; }
}
