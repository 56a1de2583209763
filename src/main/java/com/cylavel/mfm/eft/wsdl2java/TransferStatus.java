package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p/>
 * Java class for TransferStatus.
 * <p/>
 * <p/>
 * The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;simpleType name="TransferStatus">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Scheduled"/>
 *     &lt;enumeration value="Canceled"/>
 *     &lt;enumeration value="SentForProcessing"/>
 *     &lt;enumeration value="Rejected"/>
 *     &lt;enumeration value="Processed"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "TransferStatus")
@XmlEnum
public enum TransferStatus {

    /**
     * The spellings are bound to the schema, for example "Canceled" with one l. Changing them
     * stops matching values that the service sends.
     */
    @XmlEnumValue("Scheduled")
    SCHEDULED("Scheduled"),
    @XmlEnumValue("Canceled")
    CANCELED("Canceled"),
    @XmlEnumValue("SentForProcessing")
    SENT_FOR_PROCESSING("SentForProcessing"),
    @XmlEnumValue("Rejected")
    REJECTED("Rejected"),
    @XmlEnumValue("Processed")
    PROCESSED("Processed");
    private final String value;

    TransferStatus(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive. For example, "SentForProcessing" gives
     * SENT_FOR_PROCESSING.
     */
    public static TransferStatus fromValue(String v) {
        for (TransferStatus c : TransferStatus.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Any value that is not listed, including null, ends up here, so a new status added by the
        // service makes this method throw.
        throw new IllegalArgumentException(v);
    }

}
