package com.cylavel.common.android;

import java.util.Set;
import java.util.TimeZone;

// Resolves each zone to a fixed offset taken at the current instant.
public class JodaTimeZoneProvider implements org.joda.time.tz.Provider {
    /**
     * Zone IDs come from the platform's TimeZone table, so only IDs the device knows are reported
     * as available.
     */
    private static final Set<String> availableZoneIds = com.google.common.collect.ImmutableSet.copyOf(TimeZone.getAvailableIDs());

    @Override
    public Set<String> getAvailableIDs() {
        return availableZoneIds;
    }

    @Override
    public org.joda.time.DateTimeZone getZone(String id) {
        if (id == null) return null;

        TimeZone tz = TimeZone.getTimeZone(id);

        // The offset is sampled once at the current instant, so a zone with daylight saving keeps
        // whatever offset applied at lookup.
        return org.joda.time.DateTimeZone.forOffsetMillis(tz.getOffset(System.currentTimeMillis()));
    }
}
