package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

/**
 * The WSDL is looked up on the classpath as "eft.wsdl", not through a file path or URL.
 */
@WebServiceClient(name = "EftWebService",
                  wsdlLocation = "classpath:eft.wsdl",
                  targetNamespace = "http://eftvendor.example/services/FundsTransfer")
public class EftWebService
    extends Service {

    /**
     * Null when eft.wsdl is not found on the classpath; the static block only logs that case.
     */
    public static final URL WSDL_LOCATION;

    public static final QName SERVICE = new QName("http://eftvendor.example/services/FundsTransfer", "EftWebService");
    public static final QName EftWebServiceSoap = new QName("http://eftvendor.example/services/FundsTransfer", "EftWebServiceSoap");
    public static final QName EftWebServiceSoap12 = new QName("http://eftvendor.example/services/FundsTransfer", "EftWebServiceSoap12");
    static {
        // The resource name here must match the wsdlLocation in the annotation, or the default
        // constructor gets a null location.
        final URL resourceUrl = EftWebService.class.getClassLoader().getResource("eft.wsdl");
        if (resourceUrl == null) {
            // A missing WSDL is logged at INFO and not raised, so class loading still succeeds.
            // Any failure then shows up only when the no-arg constructor is used.
            Logger.getLogger(EftWebService.class.getName()).log(Level.INFO, "Can not initialize the default wsdl from {0}", "classpath:eft.wsdl");
        }
        WSDL_LOCATION = resourceUrl;
    }

    public EftWebService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public EftWebService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Uses WSDL_LOCATION, which may be null; use a constructor that takes an explicit URL when the
     * resource may be absent.
     */
    public EftWebService() {
        super(WSDL_LOCATION, SERVICE);
    }

    /**
     * 
     * @return
     *     returns EftWebServiceSoap
     */
    @WebEndpoint(name = "EftWebServiceSoap")
    public EftWebServiceSoap getEftWebServiceSoap() {
        return super.getPort(EftWebServiceSoap, EftWebServiceSoap.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns EftWebServiceSoap
     */
    @WebEndpoint(name = "EftWebServiceSoap")
    public EftWebServiceSoap getEftWebServiceSoap(WebServiceFeature... features) {
        return super.getPort(EftWebServiceSoap, EftWebServiceSoap.class, features);
    }

    /**
     * 
     * @return
     *     returns EftWebServiceSoap
     */
    @WebEndpoint(name = "EftWebServiceSoap12")
    public EftWebServiceSoap getEftWebServiceSoap12() {
        // The SOAP 1.2 port still returns the same EftWebServiceSoap interface. Only the port
        // QName differs, so both bindings share one Java contract.
        return super.getPort(EftWebServiceSoap12, EftWebServiceSoap.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns EftWebServiceSoap
     */
    @WebEndpoint(name = "EftWebServiceSoap12")
    public EftWebServiceSoap getEftWebServiceSoap12(WebServiceFeature... features) {
        return super.getPort(EftWebServiceSoap12, EftWebServiceSoap.class, features);
    }

}
