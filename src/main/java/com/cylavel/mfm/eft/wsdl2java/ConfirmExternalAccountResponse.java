/*
 * Maps the empty ConfirmExternalAccountResponse root element; it has no fields, so its type alone
 * is the result.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ConfirmExternalAccountResponse")
public class ConfirmExternalAccountResponse {

}
