package com.cylavel.mfm.eft.wsdl2java;

import com.cylavel.repackaged.javax.xml.bind.annotation.XmlAccessType;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlAccessorType;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlElement;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * XML wrapper holding a repeated string element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfString", propOrder = {"string"})
public class ArrayOfString {

    @XmlElement(nillable = true)
    protected List<String> string;

    public List<String> getString() {
        if (string == null) {
            string = new ArrayList<String>();
        }
        return this.string;
    }
}
