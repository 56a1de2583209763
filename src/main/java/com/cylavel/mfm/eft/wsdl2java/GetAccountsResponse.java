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
@XmlType(name = "", propOrder = {"getAccountsResult"})
@XmlRootElement(name = "GetAccountsResponse")
public class GetAccountsResponse {

    // The element name is the service's PascalCase name, not the Java field name. There is no
    // required flag here, so a response with no result element leaves this field null.
    @XmlElement(name = "GetAccountsResult")
    protected ArrayOfAccount getAccountsResult;

    /**
     * Gets the value of the getAccountsResult property.
     *
     * @return possible object is
     *         {@link ArrayOfAccount }
     */
    public ArrayOfAccount getGetAccountsResult() {
        // Returns null when the response had no GetAccountsResult element.
        return getAccountsResult;
    }

    /**
     * Sets the value of the getAccountsResult property.
     *
     * @param value allowed object is
     *              {@link ArrayOfAccount }
     */
    public void setGetAccountsResult(ArrayOfAccount value) {
        this.getAccountsResult = value;
    }

}
