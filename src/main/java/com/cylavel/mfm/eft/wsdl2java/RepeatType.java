package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p/>
 * Java class for RepeatType.
 * <p/>
 * <p/>
 * The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;simpleType name="RepeatType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="None"/>
 *     &lt;enumeration value="Weekly"/>
 *     &lt;enumeration value="Monthly"/>
 *     &lt;enumeration value="BiWeekly"/>
 *     &lt;enumeration value="Quarterly"/>
 *     &lt;enumeration value="SemiAnnually"/>
 *     &lt;enumeration value="Annually"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "RepeatType")
@XmlEnum
public enum RepeatType {

    @XmlEnumValue("None")
    NONE("None"),
    @XmlEnumValue("Weekly")
    WEEKLY("Weekly"),
    @XmlEnumValue("Monthly")
    MONTHLY("Monthly"),
    @XmlEnumValue("BiWeekly")
    BI_WEEKLY("BiWeekly"),
    @XmlEnumValue("Quarterly")
    QUARTERLY("Quarterly"),
    @XmlEnumValue("SemiAnnually")
    SEMI_ANNUALLY("SemiAnnually"),
    @XmlEnumValue("Annually")
    ANNUALLY("Annually");
    private final String value;

    RepeatType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * A linear search over the seven constants, matched with case-sensitive equals. For example,
     * "BiWeekly" gives BI_WEEKLY, while "biweekly" throws.
     */
    public static RepeatType fromValue(String v) {
        for (RepeatType c : RepeatType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Unknown text throws IllegalArgumentException with the input as its message. A null input
        // also lands here, because equals(null) is false for every constant.
        throw new IllegalArgumentException(v);
    }

}
