package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CreateTransfer3Response complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "createTransfer3Result"
})
@XmlRootElement(name = "CreateTransfer3Response")
public class CreateTransfer3Response {

    // The field is a primitive long, so an absent or empty element leaves it at 0 rather than
    // null. Callers cannot tell a missing result from a zero result.
    @XmlElement(name = "CreateTransfer3Result")
    protected long createTransfer3Result;

    /**
     * Gets the value of the createTransfer3Result property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public long getCreateTransfer3Result() {
        // No null check is needed here; the primitive always holds a value, 0 until set or
        // unmarshalled.
        return createTransfer3Result;
    }

    /**
     * Sets the value of the createTransfer3Result property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setCreateTransfer3Result(long value) {
        this.createTransfer3Result = value;
    }

}
