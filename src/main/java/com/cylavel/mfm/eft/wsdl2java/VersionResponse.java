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
 *         &lt;element ref="tns:VersionResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "versionResult"
})
@XmlRootElement(name = "VersionResponse")
public class VersionResponse {

    // The element is optional in the schema, so this field is null when the response leaves it
    // out.
    @XmlElement(name = "VersionResult")
    protected ArrayOfString versionResult;

    /**
     * Gets the value of the versionResult property.
     *
     * @return possible object is
     * {@link ArrayOfString }
     */
    public ArrayOfString getVersionResult() {
        // Returns null when VersionResult was missing. An empty ArrayOfString means the element
        // was present but had no entries.
        return versionResult;
    }

    /**
     * Sets the value of the versionResult property.
     *
     * @param value allowed object is
     *              {@link ArrayOfString }
     */
    public void setVersionResult(ArrayOfString value) {
        // A null value leaves the element out when marshalling, which the schema allows.
        versionResult = value;
    }

}
