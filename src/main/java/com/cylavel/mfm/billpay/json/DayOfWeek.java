/*
 * getValue is the ordinal plus one, so the declaration order is the encoding and must not change.
 */
package com.cylavel.mfm.billpay.json;

/**
 * Day of the week; getValue() uses Calendar's encoding, 1 = Sunday .. 7 = Saturday.
 */
public enum DayOfWeek {
    SUNDAY,
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY;

    public int getValue() {
        return ordinal() + 1;
    }
}
