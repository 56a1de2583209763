/*
 * Root element CreateTransfer2Response holding one long read from the CreateTransfer2Result
 * element. Because the field is a primitive long, a missing element leaves it at 0.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"createTransfer2Result"})
@XmlRootElement(name = "CreateTransfer2Response")
public class CreateTransfer2Response {

    @XmlElement(name = "CreateTransfer2Result")
    protected long createTransfer2Result;

    public long getCreateTransfer2Result() {
        return createTransfer2Result;
    }

    public void setCreateTransfer2Result(long value) {
        this.createTransfer2Result = value;
    }
}
