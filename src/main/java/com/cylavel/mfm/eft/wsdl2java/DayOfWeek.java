/*
 * JAXB uses the English day name in each XmlEnumValue as the XML text, for example WEDNESDAY as
 * Wednesday. The constants run from Sunday to Saturday, so ordinal() is 0 for SUNDAY and 6 for
 * SATURDAY.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Day of the week a recurring transfer falls on.
 */
@XmlType(name = "DayOfWeek")
@XmlEnum
public enum DayOfWeek {

    @XmlEnumValue("Sunday")
    SUNDAY("Sunday"),
    @XmlEnumValue("Monday")
    MONDAY("Monday"),
    @XmlEnumValue("Tuesday")
    TUESDAY("Tuesday"),
    @XmlEnumValue("Wednesday")
    WEDNESDAY("Wednesday"),
    @XmlEnumValue("Thursday")
    THURSDAY("Thursday"),
    @XmlEnumValue("Friday")
    FRIDAY("Friday"),
    @XmlEnumValue("Saturday")
    SATURDAY("Saturday");
    private final String value;

    DayOfWeek(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares with String.equals over values(), an exact and case-sensitive match. Monday returns
     * MONDAY, while MONDAY, Mon or null ends in IllegalArgumentException.
     */
    public static DayOfWeek fromValue(String v) {
        for (DayOfWeek c : DayOfWeek.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
