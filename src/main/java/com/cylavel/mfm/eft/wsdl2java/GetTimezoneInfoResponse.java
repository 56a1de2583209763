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
@XmlType(name = "", propOrder = {"getTimezoneInfoResult"})
@XmlRootElement(name = "GetTimezoneInfoResponse")
public class GetTimezoneInfoResponse {

    // required = true makes the generated schema state that the element must appear. Whether the
    // value can still be null after reading depends on the JAXB runtime.
    @XmlElement(name = "GetTimezoneInfoResult", required = true)
    protected TimezoneInfo getTimezoneInfoResult;

    /**
     * Gets the value of the getTimezoneInfoResult property.
     *
     * @return possible object is
     *         {@link TimezoneInfo }
     */
    public TimezoneInfo getGetTimezoneInfoResult() {
        // Normally not null, because the element is declared required. Callers should still not
        // rely on that when the runtime does not validate.
        return getTimezoneInfoResult;
    }

    /**
     * Sets the value of the getTimezoneInfoResult property.
     *
     * @param value allowed object is
     *              {@link TimezoneInfo }
     */
    public void setGetTimezoneInfoResult(TimezoneInfo value) {
        this.getTimezoneInfoResult = value;
    }

}
