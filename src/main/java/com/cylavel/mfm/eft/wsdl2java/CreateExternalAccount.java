/*
 * JAXB writes number, routing, bankName and type in that order under a CreateExternalAccount root
 * element. The three strings are optional and are dropped from the output when null. type is the
 * only required element and is written as the XmlEnumValue text of the AccountType, for example
 * Savings for SAVINGS.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request to add an external account.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"number", "routing", "bankName", "type"})
@XmlRootElement(name = "CreateExternalAccount")
public class CreateExternalAccount {

    // number and routing are strings, so leading zeros and length are kept exactly as set. Nothing
    // here checks their format.
    protected String number;
    protected String routing;
    protected String bankName;
    @XmlElement(required = true)
    protected AccountType type;

    public String getNumber() {
        return number;
    }

    public void setNumber(String value) {
        this.number = value;
    }

    public String getRouting() {
        return routing;
    }

    public void setRouting(String value) {
        this.routing = value;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String value) {
        this.bankName = value;
    }

    public AccountType getType() {
        return type;
    }

    public void setType(AccountType value) {
        this.type = value;
    }
}
