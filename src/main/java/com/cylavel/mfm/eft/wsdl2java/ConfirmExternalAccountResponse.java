package com.cylavel.mfm.eft.wsdl2java;

import com.cylavel.repackaged.javax.xml.bind.annotation.XmlAccessType;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlAccessorType;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlRootElement;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlType;

/**
 * Empty root element replying to ConfirmExternalAccount. It carries no fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ConfirmExternalAccountResponse")
public class ConfirmExternalAccountResponse {

}
