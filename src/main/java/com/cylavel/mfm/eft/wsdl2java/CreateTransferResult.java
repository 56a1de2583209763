package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for CreateTransferResult complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreateTransferResult", propOrder = {
    "transferId",
    "isTodayProcessing",
    "transferProcessingDate"
})
public class CreateTransferResult {

    // The propOrder on the class fixes the element order as TransferId, IsTodayProcessing,
    // TransferProcessingDate. Renaming or reordering these fields must keep it in step. TransferId
    // defaults to 0 when absent.
    @XmlElement(name = "TransferId")
    protected long transferId;
    // A primitive boolean, so an absent element reads as false.
    @XmlElement(name = "IsTodayProcessing")
    protected boolean isTodayProcessing;
    // Mapped to xsd:dateTime, so time and any timezone offset are kept. It can still be null if
    // the element is missing, despite required = true.
    @XmlElement(name = "TransferProcessingDate", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar transferProcessingDate;

    /**
     * Gets the value of the transferId property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public long getTransferId() {
        return transferId;
    }

    /**
     * Sets the value of the transferId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setTransferId(long value) {
        this.transferId = value;
    }

    /**
     * Gets the value of the isTodayProcessing property.
     * 
     */
    public boolean isIsTodayProcessing() {
        // The getter keeps the field name, giving the doubled "isIs" prefix. JAXB derives the
        // accessor name from the property, so renaming this changes its public name.
        return isTodayProcessing;
    }

    /**
     * Sets the value of the isTodayProcessing property.
     * 
     */
    public void setIsTodayProcessing(boolean value) {
        this.isTodayProcessing = value;
    }

    /**
     * Gets the value of the transferProcessingDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getTransferProcessingDate() {
        return transferProcessingDate;
    }

    /**
     * Sets the value of the transferProcessingDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setTransferProcessingDate(XMLGregorianCalendar value) {
        this.transferProcessingDate = value;
    }

}
