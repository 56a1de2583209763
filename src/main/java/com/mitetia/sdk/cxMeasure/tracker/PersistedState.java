/*
 * A plain data holder that Gson writes to and reads from shared preferences. Its fields are
 * package-private so that TrackingContext, in the same package, changes them directly before
 * saving.
 */
package com.mitetia.sdk.cxMeasure.tracker;

import com.mitetia.sdk.common.configuration.SignificantEvent;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the tracker keeps between sessions: launches, page views, significant events, the first
 * and last launch, and the surveys already answered (accepted or declined).
 */
public class PersistedState {
    /**
     * Both counters start at 0 and only ever go up, until the whole state is replaced.
     */
    int launchCount;
    int pageViews;
    /**
     * Both dates stay null until the first recorded launch.
     */
    Date firstLaunchDate;
    Date lastLaunchDate;
    Map<String, SignificantEvent> significantEvents = new HashMap<>();
    /**
     * Has no getter. It is read and filled only by TrackingContext, which skips these survey ids
     * when checking eligibility.
     */
    Set<String> answeredSurveyIds = new HashSet<>();

    public int getLaunchCount() {
        return launchCount;
    }

    public int getPageViews() {
        return pageViews;
    }

    public Date getFirstLaunchDate() {
        return firstLaunchDate;
    }

    public Date getLastLaunchDate() {
        return lastLaunchDate;
    }

    public Map<String, SignificantEvent> getSignificantEvents() {
        return significantEvents;
    }
}
