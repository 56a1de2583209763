/*
 * Holds the Transfer rows of a list result. getTransfer creates the list on first use and returns
 * the field itself, so adding to the result changes this object, and the getter never returns
 * null.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * XML wrapper holding a repeated Transfer element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfTransfer", propOrder = {"transfer"})
public class ArrayOfTransfer {

    @XmlElement(name = "Transfer", nillable = true)
    protected List<Transfer> transfer;

    public List<Transfer> getTransfer() {
        if (transfer == null) {
            transfer = new ArrayList<Transfer>();
        }
        return this.transfer;
    }
}
