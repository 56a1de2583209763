package com.cylavel.mfm.eft.wsdl2java;

import com.cylavel.repackaged.javax.xml.bind.annotation.XmlAccessType;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlAccessorType;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlRootElement;
import com.cylavel.repackaged.javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "GetEligibility")
public class GetEligibility {


}
