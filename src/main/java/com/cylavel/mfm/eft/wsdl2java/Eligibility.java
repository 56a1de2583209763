/*
 * A nested XML type, not a root element. Its FromId and ToId elements are capitalized, unlike the
 * lowercase request fields.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A from/to account pair between which the member may transfer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Eligibility", propOrder = {"fromId", "toId"})
public class Eligibility {

    // Both ids are primitive ints, so they stay 0 when their element is missing from the XML.
    @XmlElement(name = "FromId")
    protected int fromId;
    @XmlElement(name = "ToId")
    protected int toId;

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int value) {
        this.fromId = value;
    }

    public int getToId() {
        return toId;
    }

    public void setToId(int value) {
        this.toId = value;
    }
}
