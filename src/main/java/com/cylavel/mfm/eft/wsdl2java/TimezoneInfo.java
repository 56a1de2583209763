/*
 * A nested XML type read with the capitalized element names Id and ShortName. Both are optional
 * strings that stay null when their element is missing. They are held as given and never turned
 * into a java.util.TimeZone.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Time zone the service processes transfers in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimezoneInfo", propOrder = {"id", "shortName"})
public class TimezoneInfo {

    @XmlElement(name = "Id")
    protected String id;
    @XmlElement(name = "ShortName")
    protected String shortName;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String value) {
        this.shortName = value;
    }
}
