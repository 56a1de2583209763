/*
 * JAXB writes the CreateTransfer fields followed by endDate, repeatCount and repeatType under a
 * CreateTransfer5 root element. The repetition is named by a free string instead of an enum.
 * Unlike the other create requests, date and endDate carry no dateTime schema type.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Request to create a transfer repeating by repeat type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"fromId", "toId", "amount", "date", "description", "endDate", "repeatCount", "repeatType"})
@XmlRootElement(name = "CreateTransfer5")
public class CreateTransfer5 {

    protected int fromId;
    protected int toId;
    @XmlElement(required = true)
    protected BigDecimal amount;
    // Required, with no XmlSchemaType, unlike date in CreateTransfer.
    @XmlElement(required = true)
    protected XMLGregorianCalendar date;
    protected String description;
    // Required and nillable, so a null endDate is still sent, as a nil element.
    @XmlElement(required = true, nillable = true)
    protected XMLGregorianCalendar endDate;
    // Boxed as Integer so that it can be null, in which case it is written as a nil element.
    @XmlElement(required = true, type = Integer.class, nillable = true)
    protected Integer repeatCount;
    // An optional plain string, so any text is accepted here and a null value is left out.
    // TransferRecurringDetails holds its repeatType as a RepeatType instead.
    protected String repeatType;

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

    public String getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(String value) {
        this.repeatType = value;
    }
}
