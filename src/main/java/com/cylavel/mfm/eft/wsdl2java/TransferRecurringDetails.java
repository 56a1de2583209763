/*
 * A nested type with StartDate, EndDate, RepeatCount and RepeatType, all required. EndDate and
 * RepeatCount are also nillable, so the element is always present but may be nil, which JAXB turns
 * into a null field. StartDate and RepeatType have no such marker.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Recurrence of a scheduled transfer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransferRecurringDetails", propOrder = {"startDate", "endDate", "repeatCount", "repeatType"})
public class TransferRecurringDetails {

    @XmlElement(name = "StartDate", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDate;
    // Nillable, so it may be null even though the element is required.
    @XmlElement(name = "EndDate", required = true, nillable = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar endDate;
    // Boxed Integer so that a nil RepeatCount can be held as null.
    @XmlElement(name = "RepeatCount", required = true, type = Integer.class, nillable = true)
    protected Integer repeatCount;
    // Has its own type here, while CreateTransfer5 sends the repeat type as a plain string.
    @XmlElement(name = "RepeatType", required = true)
    protected RepeatType repeatType;

    public XMLGregorianCalendar getStartDate() {
        return startDate;
    }

    public void setStartDate(XMLGregorianCalendar value) {
        this.startDate = value;
    }

    public XMLGregorianCalendar getEndDate() {
        return endDate;
    }

    public void setEndDate(XMLGregorianCalendar value) {
        this.endDate = value;
    }

    public Integer getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(Integer value) {
        this.repeatCount = value;
    }

    public RepeatType getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(RepeatType value) {
        this.repeatType = value;
    }
}
