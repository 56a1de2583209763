package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p/>
 * Java class for anonymous complex type.
 * <p/>
 * <p/>
 * The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="tns:GetTransfersResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "getTransfersResult"
})
@XmlRootElement(name = "GetTransfersResponse")
public class GetTransfersResponse {

    // The schema marks this element optional (minOccurs 0). A response without it leaves the field
    // null, so callers must tell a null result apart from an empty list of transfers.
    @XmlElement(name = "GetTransfersResult")
    protected ArrayOfTransfer getTransfersResult;

    /**
     * Gets the value of the getTransfersResult property.
     *
     * @return possible object is
     * {@link ArrayOfTransfer }
     */
    public ArrayOfTransfer getGetTransfersResult() {
        // Returns null when the service left out GetTransfersResult.
        return getTransfersResult;
    }

    /**
     * Sets the value of the getTransfersResult property.
     *
     * @param value allowed object is
     *              {@link ArrayOfTransfer }
     */
    public void setGetTransfersResult(ArrayOfTransfer value) {
        // Passing null makes the element drop out of the marshalled XML.
        getTransfersResult = value;
    }

}
