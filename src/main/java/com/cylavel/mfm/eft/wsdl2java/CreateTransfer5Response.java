package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CreateTransfer5Response complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "createTransfer5Result"
})
@XmlRootElement(name = "CreateTransfer5Response")
public class CreateTransfer5Response {

    // Unlike the numbered long results, this is an object and may be null. That happens when the
    // element is absent, even though it is marked required, since unmarshalling does not enforce
    // that flag by default.
    @XmlElement(name = "CreateTransfer5Result", required = true)
    protected CreateTransferResult createTransfer5Result;

    /**
     * Gets the value of the createTransfer5Result property.
     * 
     * @return
     *     possible object is
     *     {@link CreateTransferResult }
     *     
     */
    public CreateTransferResult getCreateTransfer5Result() {
        // Callers should check for null before reading TransferId or the processing date.
        return createTransfer5Result;
    }

    /**
     * Sets the value of the createTransfer5Result property.
     * 
     * @param value
     *     allowed object is
     *     {@link CreateTransferResult }
     *     
     */
    public void setCreateTransfer5Result(CreateTransferResult value) {
        this.createTransfer5Result = value;
    }

}
