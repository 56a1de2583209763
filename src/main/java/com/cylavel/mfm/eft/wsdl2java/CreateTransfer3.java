/*
 * Request root element CreateTransfer3 describing a transfer between two account ids, written in
 * propOrder sequence. Amount and date are required. Description is an optional string, and the
 * repeat settings are everyMonths, monthDay, count and endDate. Accessors read and write the
 * fields with no validation.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"fromId", "toId", "amount", "date", "description", "everyMonths", "monthDay", "count", "endDate"})
@XmlRootElement(name = "CreateTransfer3")
public class CreateTransfer3 {

    protected int fromId;
    protected int toId;
    @XmlElement(required = true)
    protected BigDecimal amount;
    // Mapped to the XML Schema dateTime type, so the calendar is written in that lexical form.
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar date;
    // Has no @XmlElement, so a null description leaves the element out entirely.
    protected String description;
    // Primitive shorts, so an unset interval or day of month is always sent as 0.
    protected short everyMonths;
    protected short monthDay;
    // Required and nillable: the element is always written, and a null Integer is sent as an
    // explicit nil rather than omitted.
    @XmlElement(required = true, type = Integer.class, nillable = true)
    protected Integer count;
    // Follows the same required-and-nillable rule as count, so a null end date is sent as nil in
    // dateTime form.
    @XmlElement(required = true, nillable = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar endDate;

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

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal value) {
        this.amount = value;
    }

    public XMLGregorianCalendar getDate() {
        return date;
    }

    public void setDate(XMLGregorianCalendar value) {
        this.date = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public short getEveryMonths() {
        return everyMonths;
    }

    public void setEveryMonths(short value) {
        this.everyMonths = value;
    }

    public short getMonthDay() {
        return monthDay;
    }

    public void setMonthDay(short value) {
        this.monthDay = value;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer value) {
        this.count = value;
    }
    public XMLGregorianCalendar getEndDate() {
        return endDate;
    }

    public void setEndDate(XMLGregorianCalendar value) {
        this.endDate = value;
    }
}
