/*
 * Request root element ConfirmExternalAccount carrying an account id and two deposit amounts, in
 * the order given by propOrder. The deposits are BigDecimal, so decimal amounts keep their exact
 * digits. They are marked required in the schema mapping, while accountId is a primitive that
 * defaults to 0.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"accountId", "deposit1", "deposit2"})
@XmlRootElement(name = "ConfirmExternalAccount")
public class ConfirmExternalAccount {

    protected int accountId;
    @XmlElement(required = true)
    protected BigDecimal deposit1;
    @XmlElement(required = true)
    protected BigDecimal deposit2;

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int value) {
        this.accountId = value;
    }

    public BigDecimal getDeposit1() {
        return deposit1;
    }

    public void setDeposit1(BigDecimal value) {
        this.deposit1 = value;
    }

    public BigDecimal getDeposit2() {
        return deposit2;
    }

    public void setDeposit2(BigDecimal value) {
        this.deposit2 = value;
    }
}
