/*
 * Request root element CancelRecurringModel carrying one long id. Under field access its element
 * is named recurringModelID, and it is sent as 0 if never set.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"recurringModelID"})
@XmlRootElement(name = "CancelRecurringModel")
public class CancelRecurringModel {

    protected long recurringModelID;

    public long getRecurringModelID() {
        return recurringModelID;
    }

    public void setRecurringModelID(long value) {
        this.recurringModelID = value;
    }
}
