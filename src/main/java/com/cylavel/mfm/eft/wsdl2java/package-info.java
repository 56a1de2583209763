/**
 * Binds the package's classes to this namespace, with their elements namespace-qualified.
 */
@XmlSchema(elementFormDefault = XmlNsForm.QUALIFIED, namespace = "http://accesssoftek.com/services/FundsTransfer")
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
