package com.cylavel.mfm.eft.wsdl2java;

import com.cylavel.repackaged.javax.xml.bind.annotation.XmlAccessType;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlAccessorType;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlElement;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlRootElement;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlSchemaType;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Request for the transfers dated between two bounds.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"start", "end"})
@XmlRootElement(name = "GetTransfers")
public class GetTransfers {

    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar start;
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar end;

    public XMLGregorianCalendar getStart() {
        return start;
    }

    public void setStart(XMLGregorianCalendar value) {
        this.start = value;
    }

    public XMLGregorianCalendar getEnd() {
        return end;
    }

    public void setEnd(XMLGregorianCalendar value) {
        this.end = value;
    }
}
