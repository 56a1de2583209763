package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CreateTransfer4Response complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "createTransfer4Result"
})
@XmlRootElement(name = "CreateTransfer4Response")
public class CreateTransfer4Response {

    // As a primitive long, this field reads as 0 when the response carries no
    // CreateTransfer4Result element. A real zero and a missing value look the same.
    @XmlElement(name = "CreateTransfer4Result")
    protected long createTransfer4Result;

    /**
     * Gets the value of the createTransfer4Result property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public long getCreateTransfer4Result() {
        // Returns 0 unless the element was present or the setter ran; it never returns null.
        return createTransfer4Result;
    }

    /**
     * Sets the value of the createTransfer4Result property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setCreateTransfer4Result(long value) {
        this.createTransfer4Result = value;
    }

}
