/*
 * JAXB binding for an Account element, with field access and the element order fixed by propOrder.
 * id, number, nickname, routing, bankName and type map to capitalised element names. The two flags
 * carry no @XmlElement, so they keep their field names. Getters and setters read and write the
 * fields directly, with no checks.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Account", propOrder = {"id", "number", "nickname", "routing", "bankName", "type", "isConfirmed", "isExternal"})
public class Account {

    // A primitive int, so a missing Id element leaves 0.
    @XmlElement(name = "Id")
    protected int id;
    @XmlElement(name = "Number")
    protected String number;
    // Nickname and Type are marked required in the schema mapping; the others may be absent and
    // stay null.
    @XmlElement(name = "Nickname", required = true)
    protected String nickname;
    @XmlElement(name = "Routing")
    protected String routing;
    @XmlElement(name = "BankName")
    protected String bankName;
    @XmlElement(name = "Type", required = true)
    protected AccountType type;
    // Without @XmlElement, field access makes these elements isConfirmed and isExternal, and they
    // default to false when absent.
    protected boolean isConfirmed;
    protected boolean isExternal;

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String value) {
        this.number = value;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String value) {
        this.nickname = value;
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

    // The doubled "Is" comes from prefixing "is" to the property name isConfirmed.
    public boolean isIsConfirmed() {
        return isConfirmed;
    }

    public void setIsConfirmed(boolean value) {
        this.isConfirmed = value;
    }

    public boolean isIsExternal() {
        return isExternal;
    }

    public void setIsExternal(boolean value) {
        this.isExternal = value;
    }
}
