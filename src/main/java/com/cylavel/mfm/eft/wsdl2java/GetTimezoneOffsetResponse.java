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
 *         &lt;element ref="tns:GetTimezoneOffsetResult"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "getTimezoneOffsetResult"
})
@XmlRootElement(name = "GetTimezoneOffsetResponse")
public class GetTimezoneOffsetResponse {

    // Marked required, so the schema expects this element in every response. JAXB does not enforce
    // that when binding, so the field can still be null if the reply leaves the element out.
    @XmlElement(name = "GetTimezoneOffsetResult", required = true)
    protected TimezoneInfo getTimezoneOffsetResult;

    /**
     * Gets the value of the getTimezoneOffsetResult property.
     *
     * @return possible object is
     * {@link TimezoneInfo }
     */
    public TimezoneInfo getGetTimezoneOffsetResult() {
        // May return null even though the element is required, because unmarshalling does not
        // check required elements.
        return getTimezoneOffsetResult;
    }

    /**
     * Sets the value of the getTimezoneOffsetResult property.
     *
     * @param value allowed object is
     *              {@link TimezoneInfo }
     */
    public void setGetTimezoneOffsetResult(TimezoneInfo value) {
        // No null check here. A null value is left out of the XML on marshalling, which breaks the
        // required rule.
        getTimezoneOffsetResult = value;
    }

}
