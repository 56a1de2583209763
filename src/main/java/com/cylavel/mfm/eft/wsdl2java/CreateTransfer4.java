/*
 * Extends the CreateTransfer fields with a month step, a week number and a weekday. It ends with
 * the same nillable count and endDate pair as CreateTransfer2, all written in propOrder order
 * under a CreateTransfer4 root element. As in the other create requests, the caller sets every
 * field and nothing is validated here.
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

/**
 * Request to create a monthly recurring transfer on a weekday of a given week.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"fromId", "toId", "amount", "date", "description", "everyMonths", "monthWeek", "weekDay", "count", "endDate"})
@XmlRootElement(name = "CreateTransfer4")
public class CreateTransfer4 {

    protected int fromId;
    protected int toId;
    @XmlElement(required = true)
    protected BigDecimal amount;
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar date;
    protected String description;
    // everyMonths and the monthWeek below are primitive shorts, so both are always written and are
    // 0 when unset. This class neither defines how monthWeek is numbered nor checks it.
    protected short everyMonths;
    protected short monthWeek;
    // Required, and written as its DayOfWeek text, for example Monday for MONDAY.
    @XmlElement(required = true)
    protected DayOfWeek weekDay;
    // Boxed so that it can be null. Since it is required and nillable, a null count is still sent,
    // as an xsi:nil element.
    @XmlElement(required = true, type = Integer.class, nillable = true)
    protected Integer count;
    // Same rule as count: a null endDate becomes a nil dateTime element and is not omitted.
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

    public short getMonthWeek() {
        return monthWeek;
    }

    public void setMonthWeek(short value) {
        this.monthWeek = value;
    }

    public DayOfWeek getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(DayOfWeek value) {
        this.weekDay = value;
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
