/*
 * Request root element CancelTransfer with a transfer id and a cancelRecurring flag, written in
 * that order by propOrder. Both are primitives, so unset values go out as 0 and false.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"transferID", "cancelRecurring"})
@XmlRootElement(name = "CancelTransfer")
public class CancelTransfer {

    protected long transferID;
    protected boolean cancelRecurring;

    public long getTransferID() {
        return transferID;
    }

    public void setTransferID(long value) {
        this.transferID = value;
    }

    public boolean isCancelRecurring() {
        return cancelRecurring;
    }

    public void setCancelRecurring(boolean value) {
        this.cancelRecurring = value;
    }
}
