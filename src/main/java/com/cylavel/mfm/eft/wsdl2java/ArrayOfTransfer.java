package com.cylavel.mfm.eft.wsdl2java;

import com.cylavel.repackaged.javax.xml.bind.annotation.XmlAccessType;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlAccessorType;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlElement;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlType;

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
