/*
 * JAXB writes username and then password inside an Authenticate root element, in the fixed
 * propOrder order. The empty XmlType name makes the type anonymous, defined inline in that
 * element. Neither field is marked required, so a null one is left out when marshalled.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request to sign in to the service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"username", "password"})
@XmlRootElement(name = "Authenticate")
public class Authenticate {

    protected String username;
    protected String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }
}
