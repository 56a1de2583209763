package com.cylavel.mfm.eft.wsdl2java;

import com.cylavel.repackaged.javax.xml.bind.annotation.XmlAccessType;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlAccessorType;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlRootElement;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlType;

/**
 * Root element of the authenticate reply. It has no content, so only its arrival matters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "AuthenticateResponse")
public class AuthenticateResponse {

}
