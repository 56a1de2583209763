package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"getEligibilityResult"})
@XmlRootElement(name = "GetEligibilityResponse")
public class GetEligibilityResponse {

    // Maps the service's PascalCase element onto this field. It is not marked required, so a
    // response without the element leaves the field null and callers have to check for that.
    @XmlElement(name = "GetEligibilityResult")
    protected ArrayOfEligibility getEligibilityResult;

    /**
     * Gets the value of the getEligibilityResult property.
     *
     * @return possible object is
     *         {@link ArrayOfEligibility }
     */
    public ArrayOfEligibility getGetEligibilityResult() {
        // Returns null when the response had no GetEligibilityResult element.
        return getEligibilityResult;
    }

    /**
     * Sets the value of the getEligibilityResult property.
     *
     * @param value allowed object is
     *              {@link ArrayOfEligibility }
     */
    public void setGetEligibilityResult(ArrayOfEligibility value) {
        this.getEligibilityResult = value;
    }

}
