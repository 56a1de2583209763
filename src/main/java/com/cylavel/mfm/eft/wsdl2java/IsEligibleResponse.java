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
 *         &lt;element name="IsEligibleResult" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "isEligibleResult"
})
@XmlRootElement(name = "IsEligibleResponse")
public class IsEligibleResponse {

    // This is a primitive boolean, so a missing element cannot be told apart from false. Both come
    // back as false.
    @XmlElement(name = "IsEligibleResult")
    protected boolean isEligibleResult;

    /**
     * Gets the value of the isEligibleResult property.
     */
    public boolean isIsEligibleResult() {
        // The name is doubled ("isIs") because JAXB puts "is" in front of the property name
        // isEligibleResult.
        return isEligibleResult;
    }

    /**
     * Sets the value of the isEligibleResult property.
     */
    public void setIsEligibleResult(boolean value) {
        // Setting false gives the same XML as an element whose value is false.
        isEligibleResult = value;
    }

}
