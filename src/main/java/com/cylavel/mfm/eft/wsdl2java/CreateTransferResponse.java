package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CreateTransferResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "createTransferResult"
})
@XmlRootElement(name = "CreateTransferResponse")
public class CreateTransferResponse {

    // A primitive long, so a missing CreateTransferResult element unmarshals to 0, not null. Treat
    // 0 with care if it can also be a valid value.
    @XmlElement(name = "CreateTransferResult")
    protected long createTransferResult;

    /**
     * Gets the value of the createTransferResult property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public long getCreateTransferResult() {
        // Always returns a value; 0 when nothing was set.
        return createTransferResult;
    }

    /**
     * Sets the value of the createTransferResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setCreateTransferResult(long value) {
        this.createTransferResult = value;
    }

}
