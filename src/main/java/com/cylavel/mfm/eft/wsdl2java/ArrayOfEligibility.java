/*
 * JAXB wrapper for a repeated Eligibility element. The getter creates the list on first use and
 * never returns null. With no setter, callers fill it by adding to the returned live list.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfEligibility", propOrder = {"eligibility"})
public class ArrayOfEligibility {

    @XmlElement(name = "Eligibility")
    protected List<Eligibility> eligibility;

    public List<Eligibility> getEligibility() {
        if (eligibility == null) {
            eligibility = new ArrayList<Eligibility>();
        }
        return this.eligibility;
    }

}
