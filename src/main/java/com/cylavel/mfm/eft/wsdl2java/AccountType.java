/*
 * JAXB writes and reads each constant as the text in its XmlEnumValue, for example MONEY_MARKET as
 * MoneyMarket. value and fromValue give the same mapping to code that handles the text itself.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Kind of an account known to the funds transfer service.
 */
@XmlType(name = "AccountType")
@XmlEnum
public enum AccountType {

    @XmlEnumValue("Undefined")
    UNDEFINED("Undefined"),
    @XmlEnumValue("Checking")
    CHECKING("Checking"),
    @XmlEnumValue("Savings")
    SAVINGS("Savings"),
    @XmlEnumValue("MoneyMarket")
    MONEY_MARKET("MoneyMarket"),
    @XmlEnumValue("CertOfDeposit")
    CERT_OF_DEPOSIT("CertOfDeposit"),
    @XmlEnumValue("Loan")
    LOAN("Loan");
    private final String value;

    AccountType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans values() in declaration order and compares with String.equals, so matching is exact
     * and case-sensitive. Savings returns SAVINGS, while savings, an unknown word or null ends in
     * IllegalArgumentException with the input as its message.
     */
    public static AccountType fromValue(String v) {
        for (AccountType c : AccountType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
