/*
 * Gathers one no-argument factory method for each bound type in the package. Each method returns a
 * new, empty instance from its public constructor and sets no fields. The @XmlRegistry annotation
 * lets JAXB find this class when a JAXBContext is built for the package, and the methods' return
 * types tell JAXB which classes to bind. Callers fill the returned objects through their setters
 * before marshalling. The factory holds no state, so no instance is shared between calls.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.cylavel.mfm.eft.wsdl2java package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    public CancelTransferResponse createCancelTransferResponse() {
        return new CancelTransferResponse();
    }

    public ArrayOfEligibility createArrayOfEligibility() {
        return new ArrayOfEligibility();
    }

    public TransferRecurringDetails createTransferRecurringDetails() {
        return new TransferRecurringDetails();
    }

    /**
     * The new response has a null versionResult. Because VersionResult is optional in the schema,
     * JAXB leaves it out of the XML until a value is set, and a null getter after unmarshalling
     * means the element was absent.
     */
    public VersionResponse createVersionResponse() {
        return new VersionResponse();
    }

    public CancelTransfer createCancelTransfer() {
        return new CancelTransfer();
    }

    public ArrayOfTransfer createArrayOfTransfer() {
        return new ArrayOfTransfer();
    }

    public Transfer createTransfer() {
        return new Transfer();
    }

    public GetAccountsResponse createGetAccountsResponse() {
        return new GetAccountsResponse();
    }

    /**
     * Like VersionResponse, the new response starts with a null GetTransfersResult. The element is
     * optional, so null marshals as no element rather than an empty list.
     */
    public GetTransfersResponse createGetTransfersResponse() {
        return new GetTransfersResponse();
    }

    /**
     * Touch declares no fields, so it only marshals to an empty Touch root element; there is
     * nothing to set.
     */
    public Touch createTouch() {
        return new Touch();
    }

    public ConfirmExternalAccountResponse createConfirmExternalAccountResponse() {
        return new ConfirmExternalAccountResponse();
    }

    public CancelRecurringModel createCancelRecurringModel() {
        return new CancelRecurringModel();
    }

    public GetTimezoneInfoResponse createGetTimezoneInfoResponse() {
        return new GetTimezoneInfoResponse();
    }

    /**
     * IsEligible is also field-less and produces an empty IsEligible root element.
     */
    public IsEligible createIsEligible() {
        return new IsEligible();
    }

    public ArrayOfAccount createArrayOfAccount() {
        return new ArrayOfAccount();
    }

    public CreateTransfer5Response createCreateTransfer5Response() {
        return new CreateTransfer5Response();
    }

    public CreateTransfer createCreateTransfer() {
        return new CreateTransfer();
    }

    public Account createAccount() {
        return new Account();
    }

    public TransferDetails createTransferDetails() {
        return new TransferDetails();
    }

    public CreateTransfer4 createCreateTransfer4() {
        return new CreateTransfer4();
    }

    public CreateTransfer2Response createCreateTransfer2Response() {
        return new CreateTransfer2Response();
    }

    public CreateTransfer5 createCreateTransfer5() {
        return new CreateTransfer5();
    }

    public CreateExternalAccountResponse createCreateExternalAccountResponse() {
        return new CreateExternalAccountResponse();
    }

    public GetEligibility createGetEligibility() {
        return new GetEligibility();
    }

    /**
     * The isEligibleResult field is a primitive boolean, so a new response reads false until it is
     * set, and marshalling always writes an IsEligibleResult element. After unmarshalling, a
     * missing element also reads as false, so absence cannot be told apart from false.
     */
    public IsEligibleResponse createIsEligibleResponse() {
        return new IsEligibleResponse();
    }

    public CreateTransfer3 createCreateTransfer3() {
        return new CreateTransfer3();
    }

    public GetAccounts createGetAccounts() {
        return new GetAccounts();
    }

    public CancelRecurringModelResponse createCancelRecurringModelResponse() {
        return new CancelRecurringModelResponse();
    }

    public AuthenticateResponse createAuthenticateResponse() {
        return new AuthenticateResponse();
    }

    public CreateTransferResponse createCreateTransferResponse() {
        return new CreateTransferResponse();
    }

    public CreateTransfer3Response createCreateTransfer3Response() {
        return new CreateTransfer3Response();
    }

    public ArrayOfString createArrayOfString() {
        return new ArrayOfString();
    }

    public Eligibility createEligibility() {
        return new Eligibility();
    }

    /**
     * TouchResponse has no fields, so unmarshalling a reply gives an object with nothing to read.
     */
    public TouchResponse createTouchResponse() {
        return new TouchResponse();
    }

    /**
     * GetTimezoneOffsetResponse marks its TimezoneInfo element as required. A response built for
     * marshalling therefore needs one of these set explicitly, because nothing fills it in.
     */
    public TimezoneInfo createTimezoneInfo() {
        return new TimezoneInfo();
    }

    public ConfirmExternalAccount createConfirmExternalAccount() {
        return new ConfirmExternalAccount();
    }

    public GetTransfers createGetTransfers() {
        return new GetTransfers();
    }

    public CreateExternalAccount createCreateExternalAccount() {
        return new CreateExternalAccount();
    }

    public CreateTransfer4Response createCreateTransfer4Response() {
        return new CreateTransfer4Response();
    }

    public GetTimezoneInfo createGetTimezoneInfo() {
        return new GetTimezoneInfo();
    }

    public CreateTransfer2 createCreateTransfer2() {
        return new CreateTransfer2();
    }

    public Authenticate createAuthenticate() {
        return new Authenticate();
    }

    /**
     * Version has no fields and marshals to an empty Version root element.
     */
    public Version createVersion() {
        return new Version();
    }

    public CreateTransferResult createCreateTransferResult() {
        return new CreateTransferResult();
    }

    public GetEligibilityResponse createGetEligibilityResponse() {
        return new GetEligibilityResponse();
    }

}
