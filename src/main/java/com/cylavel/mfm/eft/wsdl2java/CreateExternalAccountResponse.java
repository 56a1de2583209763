/*
 * Root element CreateExternalAccountResponse holding one int read from the
 * CreateExternalAccountResult element. Because the field is primitive, a response without that
 * element leaves it at 0.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"createExternalAccountResult"})
@XmlRootElement(name = "CreateExternalAccountResponse")
public class CreateExternalAccountResponse {

    @XmlElement(name = "CreateExternalAccountResult")
    protected int createExternalAccountResult;

    public int getCreateExternalAccountResult() {
        return createExternalAccountResult;
    }

    public void setCreateExternalAccountResult(int value) {
        this.createExternalAccountResult = value;
    }
}
