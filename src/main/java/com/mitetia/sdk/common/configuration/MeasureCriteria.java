package com.mitetia.sdk.common.configuration;

import com.mitetia.sdk.common.utils.CollectionUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Evaluates one configuration against the user's stored counters and dates. All test results are
 * computed once in the constructor; nested combined criteria are evaluated lazily by building a
 * fresh instance per child with the same inputs.
 */
public class MeasureCriteria {

    private final int DISABLED = Integer.MAX_VALUE;
    private MeasureConfigurationInternal measureConfiguration;
    private int launchCount;
    private int pageViews;
    private Date firstLaunchDate;
    private Date lastLaunchDate;
    private Map<String, SignificantEvent> significantEvents;
    private ArrayList<Boolean> significantEventsTests;
    private ArrayList<Boolean> criteriaTests;

    public MeasureCriteria(MeasureConfigurationInternal measureConfiguration, int launchCount, Date firstLaunchDate, Map<String, SignificantEvent> significantEvents, int pageViews, Date lastLaunchDate) {

        this.measureConfiguration = measureConfiguration;
        this.launchCount = launchCount;
        this.pageViews = pageViews;
        this.firstLaunchDate = firstLaunchDate;
        this.lastLaunchDate = lastLaunchDate;
        this.significantEvents = significantEvents;

        Map<String, Integer> thresholds = measureConfiguration.getSignificantEventThresholds();

        this.significantEventsTests = new ArrayList<Boolean>();

        // With no events or no thresholds the list stays empty, which counts as passing in
        // meetsAllCriteria and as not matching in meetsSomeCriteria.
        if (significantEvents != null && thresholds != null) {
            boolean result;
            for (Map.Entry<String, Integer> thresholdEntry : thresholds.entrySet()) {
                // There are two parts to this test, is the event in the config in the provider
                // and is the provider's event count at least the target event count in the config
                result = significantEvents.containsKey(thresholdEntry.getKey());
                // The count check is only reached when the key exists, so a missing event gives
                // false rather than a NullPointerException; a null value stored under the key
                // would still throw.
                result = result && significantEvents.get(thresholdEntry.getKey()).getCount() >= thresholdEntry.getValue();

                this.significantEventsTests.add(result);
            }
        }

        this.criteriaTests = new ArrayList<Boolean>();

        // maxLaunchCount criteria check
        if (measureConfiguration.getMaxLaunchCount() != DISABLED) {
            // if the launch count from the local store (persisted) is greater than 0 we've already been launched once before.
            // We don't want to test if this launch has met the criteria, we want to test if the user has met the criteria
            this.criteriaTests.add((launchCount > 0 && measureConfiguration.getMaxLaunchCount() <= launchCount));
        }
        // maxPageViews criteria check
        if (measureConfiguration.getMaxPageViews() != DISABLED) {
            // A page view count of zero never meets the criterion, even if the configured maximum
            // is zero or negative.
            this.criteriaTests.add((pageViews > 0 && measureConfiguration.getMaxPageViews() <= pageViews));
        }
        // maxDaysSinceFirstLaunch criteria check
        if (measureConfiguration.getMaxDaysSinceFirstLaunch() != DISABLED) {
            this.criteriaTests.add(isPastMaxDaysThreshold(firstLaunchDate, measureConfiguration.getMaxDaysSinceFirstLaunch()));
        }
        // maxDaysSinceLastLaunch criteria check
        if (measureConfiguration.getMaxDaysSinceLastLaunch() != DISABLED) {
            this.criteriaTests.add(isPastMaxDaysThreshold(lastLaunchDate, measureConfiguration.getMaxDaysSinceLastLaunch()));
        }
    }

    /**
     * Returns true once at least maxDays whole days have passed since date, for example date plus
     * 3 days with maxDays 3 becomes true at that exact instant. A null date or a maxDays of zero
     * always yields false, so a zero-day threshold can never be met.
     */
    private static boolean isPastMaxDaysThreshold(Date date, int maxDays) {
        if (date != null && maxDays != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // The days are converted to hours, so maxDays above about 89 million overflows the int
            // product.
            cal.add(Calendar.HOUR, maxDays*24);

            Date now = new Date();
            if (now.equals(cal.getTime()) || now.after(cal.getTime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if all the criteria have been met, false if they haven't
     */
    public boolean meetsAllCriteria() {
        // check combinedCriteria logic. We want to get the opposite of this, the configuration should be disabled if
        // ANY of the combinedCriteria apply. So, if any of the combined criteria do NOT meet the criteria we know
        // all the criteria AREN'T met so we return false.
        boolean combinedCriteriaTest = CollectionUtils2.anyMatch(measureConfiguration.getCombinedCriteria(), new CollectionUtils2.Predicate<MeasureConfigurationInternal>() {
            @Override
            public Boolean apply(MeasureConfigurationInternal input) {
                return !new MeasureCriteria(input, launchCount, firstLaunchDate, significantEvents, pageViews, lastLaunchDate)
                        .meetsAllCriteria();
            }
        });
        // anyMatch found a failing child; negating it turns the result into "every child passes",
        // and an empty or absent list passes.
        combinedCriteriaTest = !combinedCriteriaTest;

        // A single failure here indicates we've not met the criteria, so we need to invert the logic.
        boolean significantEventsTest = !this.significantEventsTests.contains(false);
        // A single failure here indicates we've not met the criteria, so we need to invert the logic.
        boolean criteriaTest = !this.criteriaTests.contains(false);

        return combinedCriteriaTest && significantEventsTest && criteriaTest;
    }

    /**
     * True if any single enabled test passes or any nested configuration fully passes. A
     * configuration with everything disabled and no events or children returns false.
     */
    public boolean meetsSomeCriteria() {
        // A single criteria that's true is enough.
        boolean combinedCriteriaTest = CollectionUtils2.anyMatch(measureConfiguration.getCombinedCriteria(), new CollectionUtils2.Predicate<MeasureConfigurationInternal>() {
            @Override
            public Boolean apply(MeasureConfigurationInternal input) {
                // Nested MeasureConfigurations only count if all of their criteria are met.
                return new MeasureCriteria(input, launchCount, firstLaunchDate, significantEvents, pageViews, lastLaunchDate)
                        .meetsAllCriteria();
            }
        });
        boolean significantEventsTest = this.significantEventsTests.contains(true);
        boolean criteriaTest = this.criteriaTests.contains(true);
        return combinedCriteriaTest || significantEventsTest || criteriaTest;
    }

}
