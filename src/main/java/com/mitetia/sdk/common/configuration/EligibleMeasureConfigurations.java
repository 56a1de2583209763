/*
 * Holds a fixed list of measures and can return their survey ids as an array, in list order. The
 * list can be read but not changed through this object.
 */
package com.mitetia.sdk.common.configuration;

import java.util.Collections;
import java.util.List;

/**
 * The measures a user was last found eligible for, handed to the invite listeners.
 */
public class EligibleMeasureConfigurations {
    private final List<MeasureConfigurationInternal> measures;

    public EligibleMeasureConfigurations(List<MeasureConfigurationInternal> measures) {
        // The list is wrapped, not copied, so later changes the caller makes to its own list still
        // show through here.
        this.measures = Collections.unmodifiableList(measures);
    }

    public List<MeasureConfigurationInternal> getMeasures() {
        return measures;
    }

    /** The survey ids of the eligible measures. */
    public String[] getSurveyIds() {
        // The result keeps list order and has one slot per measure, so a measure with a null
        // survey id leaves a null in its slot.
        String[] ids = new String[measures.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = measures.get(i).getSurveyId();
        }
        return ids;
    }
}
