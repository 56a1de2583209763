/*
 * A read-side record whose capitalized elements run from Details to Status in propOrder order. It
 * groups a TransferDetails with the transfer's own id, description and cancel flag, the source and
 * target Account, the amount and date, a today flag, an optional TransferRecurringDetails and a
 * TransferStatus. Amount, Date and Status are required. The nested objects are not, so each of
 * them stays null after unmarshalling when its element is missing.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A transfer between two accounts as listed by GetTransfers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Transfer", propOrder = {"details", "accountFrom", "accountTo", "amount", "date", "isTodayProcessing", "recurringDetails", "status"})
public class Transfer {

    @XmlElement(name = "Details")
    protected TransferDetails details;
    @XmlElement(name = "AccountFrom")
    protected Account accountFrom;
    @XmlElement(name = "AccountTo")
    protected Account accountTo;
    // BigDecimal keeps the amount exactly as read from the XML text, scale included.
    @XmlElement(name = "Amount", required = true)
    protected BigDecimal amount;
    @XmlElement(name = "Date", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar date;
    // A primitive boolean, so a missing element leaves it false. The getter is named
    // isIsTodayProcessing because the JavaBeans rule puts is in front of the capitalized property
    // name.
    @XmlElement(name = "IsTodayProcessing")
    protected boolean isTodayProcessing;
    // Not required. When the RecurringDetails element is absent this stays null, so callers check
    // it before reading the recurrence.
    @XmlElement(name = "RecurringDetails")
    protected TransferRecurringDetails recurringDetails;
    @XmlElement(name = "Status", required = true)
    protected TransferStatus status;

    public TransferDetails getDetails() {
        return details;
    }

    public void setDetails(TransferDetails value) {
        this.details = value;
    }

    public Account getAccountFrom() {
        return accountFrom;
    }

    public void setAccountFrom(Account value) {
        this.accountFrom = value;
    }

    public Account getAccountTo() {
        return accountTo;
    }

    public void setAccountTo(Account value) {
        this.accountTo = value;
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

    public boolean isIsTodayProcessing() {
        return isTodayProcessing;
    }

    public void setIsTodayProcessing(boolean value) {
        this.isTodayProcessing = value;
    }

    public TransferRecurringDetails getRecurringDetails() {
        return recurringDetails;
    }

    public void setRecurringDetails(TransferRecurringDetails value) {
        this.recurringDetails = value;
    }

    public TransferStatus getStatus() {
        return status;
    }

    public void setStatus(TransferStatus value) {
        this.status = value;
    }
}
