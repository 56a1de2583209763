/*
 * Wraps a list that is written as repeated Account elements. The getter creates the list on its
 * first call, so it never returns null. Because there is no setter, callers add to the returned
 * list, which is the field itself.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * XML wrapper holding a repeated Account element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfAccount", propOrder = {"account"})
public class ArrayOfAccount {

    // nillable lets an entry be an xsi:nil element, which shows up as a null item in the list.
    @XmlElement(name = "Account", nillable = true)
    protected List<Account> account;

    public List<Account> getAccount() {
        if (account == null) {
            account = new ArrayList<Account>();
        }
        return this.account;
    }
}
