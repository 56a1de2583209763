/*
 * A nested type with the elements Id, Description and CanCancel. Both primitives stay at 0 and
 * false when their element is absent.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Identity and state of a transfer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransferDetails", propOrder = {"id", "description", "canCancel"})
public class TransferDetails {

    // Held as a long, wider than the int account ids in the requests. Narrowing it to int would
    // cut off any value above 2147483647.
    @XmlElement(name = "Id")
    protected long id;
    @XmlElement(name = "Description")
    protected String description;
    @XmlElement(name = "CanCancel")
    protected boolean canCancel;

    public long getId() {
        return id;
    }

    public void setId(long value) {
        this.id = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public boolean isCanCancel() {
        return canCancel;
    }

    public void setCanCancel(boolean value) {
        this.canCancel = value;
    }
}
