package com.cylavel.common.android;

import java.util.Set;
import java.util.TimeZone;

// Resolves each zone with daylight saving to the platform zone's rules, and any other zone to a fixed
// offset taken at the current instant.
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

        // A zone without daylight saving keeps the offset sampled at the current instant; a zone
        // with it follows the platform zone's rules at each instant.
        if (!tz.useDaylightTime()) {
            return org.joda.time.DateTimeZone.forOffsetMillis(tz.getOffset(System.currentTimeMillis()));
        }
        return new org.joda.time.DateTimeZone(id) {
            @Override
            public String getNameKey(long instant) {
                return tz.getDisplayName(tz.inDaylightTime(new java.util.Date(instant)), TimeZone.SHORT, java.util.Locale.ENGLISH);
            }

            @Override
            public int getOffset(long instant) {
                return tz.getOffset(instant);
            }

            @Override
            public int getStandardOffset(long instant) {
                return tz.getRawOffset();
            }

            @Override
            public boolean isFixed() {
                return false;
            }

            // The platform zone gives no transition times; returning the instant means none is known.
            @Override
            public long nextTransition(long instant) {
                return instant;
            }

            @Override
            public long previousTransition(long instant) {
                return instant;
            }

            @Override
            public boolean equals(Object other) {
                return other instanceof org.joda.time.DateTimeZone && getID().equals(((org.joda.time.DateTimeZone) other).getID());
            }
        };
    }
}
