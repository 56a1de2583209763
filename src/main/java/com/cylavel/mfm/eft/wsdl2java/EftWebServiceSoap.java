/*
 * Declares a client contract for a SOAP service that manages external bank accounts and scheduled
 * money transfers between account ids. Each method is one remote operation: the JAX-WS runtime
 * copies the arguments, in declared order, into the named request wrapper bean, sends it with the
 * annotated SOAPAction, and returns the named result element from the response wrapper. Account
 * calls return or take int ids, transfer calls return or take long ids, and amounts travel as
 * BigDecimal. No method declares a checked exception, so remote faults reach callers as unchecked
 * JAX-WS exceptions.
 */
package com.cylavel.mfm.eft.wsdl2java;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://accesssoftek.com/services/FundsTransfer", name = "EftWebServiceSoap")
@XmlSeeAlso({ObjectFactory.class})
public interface EftWebServiceSoap {

    // The four arguments become child elements of CreateExternalAccount in the order number,
    // routing, bankName, type. The int taken from the CreateExternalAccountResult element has the
    // same type as the accountId that confirmExternalAccount takes. The strings are object types
    // and can be null, while the returned int always has a value.
    @WebResult(name = "CreateExternalAccountResult", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
    @RequestWrapper(localName = "CreateExternalAccount", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.CreateExternalAccount")
    @WebMethod(operationName = "CreateExternalAccount", action = "http://accesssoftek.com/services/FundsTransfer/CreateExternalAccount")
    @ResponseWrapper(localName = "CreateExternalAccountResponse", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.CreateExternalAccountResponse")
    public int createExternalAccount(
            @WebParam(name = "number", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.lang.String number,
            @WebParam(name = "routing", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.lang.String routing,
            @WebParam(name = "bankName", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.lang.String bankName,
            @WebParam(name = "type", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            AccountType type
    );

    // Both deposits are BigDecimal, so a value such as 0.07 is sent as those exact decimal digits
    // rather than a binary floating-point approximation. accountId is a primitive int, so the
    // element is always written, even when the value is 0. The method is void, so a success
    // returns nothing and any failure arrives as an exception.
    @RequestWrapper(localName = "ConfirmExternalAccount", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.ConfirmExternalAccount")
    @WebMethod(operationName = "ConfirmExternalAccount", action = "http://accesssoftek.com/services/FundsTransfer/ConfirmExternalAccount")
    @ResponseWrapper(localName = "ConfirmExternalAccountResponse", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.ConfirmExternalAccountResponse")
    public void confirmExternalAccount(
            @WebParam(name = "accountId", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            int accountId,
            @WebParam(name = "deposit1", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.math.BigDecimal deposit1,
            @WebParam(name = "deposit2", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.math.BigDecimal deposit2
    );

    // The method takes no arguments and returns nothing, yet each call still makes a full request
    // and response round trip with empty Touch and TouchResponse wrappers. A failure in that round
    // trip surfaces to the caller as an unchecked exception.
    @ResponseWrapper(localName = "TouchResponse", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.TouchResponse")
    @RequestWrapper(localName = "Touch", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.Touch")
    @WebMethod(operationName = "Touch", action = "http://accesssoftek.com/services/FundsTransfer/Touch")
    public void touch();

    // start and end are XMLGregorianCalendar values, which carry their own optional timezone
    // offset; what the service does with a missing offset is decided remotely. The matching
    // transfers come back inside the GetTransfersResult element as one ArrayOfTransfer object, not
    // as a Java list.
    @WebResult(name = "GetTransfersResult", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
    @RequestWrapper(localName = "GetTransfers", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.GetTransfers")
    @WebMethod(operationName = "GetTransfers", action = "http://accesssoftek.com/services/FundsTransfer/GetTransfers")
    @ResponseWrapper(localName = "GetTransfersResponse", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.GetTransfersResponse")
    public ArrayOfTransfer getTransfers(
            @WebParam(name = "start", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            javax.xml.datatype.XMLGregorianCalendar start,
            @WebParam(name = "end", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            javax.xml.datatype.XMLGregorianCalendar end
    );

    // The first five parameters are the same as in createTransfer; the last four add a repeat
    // based on everyWeeks and weekDay. everyWeeks is a primitive short, so it is always sent, 0
    // included. count and endDate are object types, so either can be passed as null. The returned
    // long has the same type as cancelTransfer's transferID.
    @WebResult(name = "CreateTransfer2Result", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
    @RequestWrapper(localName = "CreateTransfer2", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.CreateTransfer2")
    @WebMethod(operationName = "CreateTransfer2", action = "http://accesssoftek.com/services/FundsTransfer/CreateTransfer2")
    @ResponseWrapper(localName = "CreateTransfer2Response", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.CreateTransfer2Response")
    public long createTransfer2(
            @WebParam(name = "fromId", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            int fromId,
            @WebParam(name = "toId", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            int toId,
            @WebParam(name = "amount", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.math.BigDecimal amount,
            @WebParam(name = "date", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            javax.xml.datatype.XMLGregorianCalendar date,
            @WebParam(name = "description", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.lang.String description,
            @WebParam(name = "everyWeeks", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            short everyWeeks,
            @WebParam(name = "weekDay", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            DayOfWeek weekDay,
            @WebParam(name = "count", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.lang.Integer count,
            @WebParam(name = "endDate", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            javax.xml.datatype.XMLGregorianCalendar endDate
    );

    // This call has no arguments, so the GetAccounts request wrapper is empty. The accounts are
    // read from the GetAccountsResult element of GetAccountsResponse and returned as an
    // ArrayOfAccount, whose getter on the response bean can yield null if the element is absent.
    @WebResult(name = "GetAccountsResult", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
    @RequestWrapper(localName = "GetAccounts", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.GetAccounts")
    @WebMethod(operationName = "GetAccounts", action = "http://accesssoftek.com/services/FundsTransfer/GetAccounts")
    @ResponseWrapper(localName = "GetAccountsResponse", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.GetAccountsResponse")
    public ArrayOfAccount getAccounts();

    // Unlike the other create calls, this one returns a CreateTransferResult object rather than a
    // long. The repeat is described by a free-form repeatType string together with repeatCount and
    // endDate, instead of typed interval fields. All three of those parameters are object types
    // and can be null.
    @WebResult(name = "CreateTransfer5Result", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
    @RequestWrapper(localName = "CreateTransfer5", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.CreateTransfer5")
    @WebMethod(operationName = "CreateTransfer5", action = "http://accesssoftek.com/services/FundsTransfer/CreateTransfer5")
    @ResponseWrapper(localName = "CreateTransfer5Response", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.CreateTransfer5Response")
    public CreateTransferResult createTransfer5(
            @WebParam(name = "fromId", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            int fromId,
            @WebParam(name = "toId", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            int toId,
            @WebParam(name = "amount", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.math.BigDecimal amount,
            @WebParam(name = "date", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            javax.xml.datatype.XMLGregorianCalendar date,
            @WebParam(name = "description", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.lang.String description,
            @WebParam(name = "endDate", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            javax.xml.datatype.XMLGregorianCalendar endDate,
            @WebParam(name = "repeatCount", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.lang.Integer repeatCount,
            @WebParam(name = "repeatType", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.lang.String repeatType
    );

    // This differs from createTransfer3 only in taking monthWeek and weekDay where that method
    // takes monthDay. everyMonths and monthWeek are primitive shorts, so both are always sent,
    // even as 0. count and endDate may be null.
    @WebResult(name = "CreateTransfer4Result", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
    @RequestWrapper(localName = "CreateTransfer4", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.CreateTransfer4")
    @WebMethod(operationName = "CreateTransfer4", action = "http://accesssoftek.com/services/FundsTransfer/CreateTransfer4")
    @ResponseWrapper(localName = "CreateTransfer4Response", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.CreateTransfer4Response")
    public long createTransfer4(
            @WebParam(name = "fromId", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            int fromId,
            @WebParam(name = "toId", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            int toId,
            @WebParam(name = "amount", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.math.BigDecimal amount,
            @WebParam(name = "date", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            javax.xml.datatype.XMLGregorianCalendar date,
            @WebParam(name = "description", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.lang.String description,
            @WebParam(name = "everyMonths", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            short everyMonths,
            @WebParam(name = "monthWeek", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            short monthWeek,
            @WebParam(name = "weekDay", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            DayOfWeek weekDay,
            @WebParam(name = "count", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.lang.Integer count,
            @WebParam(name = "endDate", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            javax.xml.datatype.XMLGregorianCalendar endDate
    );

    // Five arguments are sent, with no repeat fields. The long id is read from a result element
    // named CreateTransferResult. That element name is only an XML name: it has nothing to do with
    // the CreateTransferResult Java type that createTransfer5 returns.
    @WebResult(name = "CreateTransferResult", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
    @RequestWrapper(localName = "CreateTransfer", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.CreateTransfer")
    @WebMethod(operationName = "CreateTransfer", action = "http://accesssoftek.com/services/FundsTransfer/CreateTransfer")
    @ResponseWrapper(localName = "CreateTransferResponse", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.CreateTransferResponse")
    public long createTransfer(
            @WebParam(name = "fromId", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            int fromId,
            @WebParam(name = "toId", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            int toId,
            @WebParam(name = "amount", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.math.BigDecimal amount,
            @WebParam(name = "date", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            javax.xml.datatype.XMLGregorianCalendar date,
            @WebParam(name = "description", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.lang.String description
    );

    // The username and password are written as plain string elements inside the Authenticate
    // wrapper. The method is void, so a failed check can only reach the caller as an exception;
    // this interface itself imposes no order between this call and the others.
    @RequestWrapper(localName = "Authenticate", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.Authenticate")
    @WebMethod(operationName = "Authenticate", action = "http://accesssoftek.com/services/FundsTransfer/Authenticate")
    @ResponseWrapper(localName = "AuthenticateResponse", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.AuthenticateResponse")
    public void authenticate(
            @WebParam(name = "username", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.lang.String username,
            @WebParam(name = "password", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.lang.String password
    );

    // The primitive boolean return means the caller always gets true or false. The value is taken
    // from the IsEligibleResult element of IsEligibleResponse.
    @WebResult(name = "IsEligibleResult", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
    @RequestWrapper(localName = "IsEligible", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.IsEligible")
    @WebMethod(operationName = "IsEligible", action = "http://accesssoftek.com/services/FundsTransfer/IsEligible")
    @ResponseWrapper(localName = "IsEligibleResponse", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.IsEligibleResponse")
    public boolean isEligible();

    // The id is a primitive long, the same type that the create calls returning long produce.
    // Nothing is returned, so the caller learns about a failure only through an exception.
    @RequestWrapper(localName = "CancelRecurringModel", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.CancelRecurringModel")
    @WebMethod(operationName = "CancelRecurringModel", action = "http://accesssoftek.com/services/FundsTransfer/CancelRecurringModel")
    @ResponseWrapper(localName = "CancelRecurringModelResponse", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.CancelRecurringModelResponse")
    public void cancelRecurringModel(
            @WebParam(name = "recurringModelID", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            long recurringModelID
    );

    // The result comes back as a single ArrayOfString object read from VersionResult. The request
    // wrapper is empty.
    @WebResult(name = "VersionResult", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
    @RequestWrapper(localName = "Version", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.Version")
    @WebMethod(operationName = "Version", action = "http://accesssoftek.com/services/FundsTransfer/Version")
    @ResponseWrapper(localName = "VersionResponse", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.VersionResponse")
    public ArrayOfString version();

    // The response wrapper marks GetTimezoneInfoResult as required. The TimezoneInfo comes back
    // from that element, and the request carries no arguments.
    @WebResult(name = "GetTimezoneInfoResult", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
    @RequestWrapper(localName = "GetTimezoneInfo", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.GetTimezoneInfo")
    @WebMethod(operationName = "GetTimezoneInfo", action = "http://accesssoftek.com/services/FundsTransfer/GetTimezoneInfo")
    @ResponseWrapper(localName = "GetTimezoneInfoResponse", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.GetTimezoneInfoResponse")
    public TimezoneInfo getTimezoneInfo();

    // This takes the same leading five arguments as createTransfer, followed by everyMonths and
    // monthDay as primitive shorts, which are always sent. count and endDate are object types and
    // may be null. The call returns the long id from CreateTransfer3Result.
    @WebResult(name = "CreateTransfer3Result", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
    @RequestWrapper(localName = "CreateTransfer3", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.CreateTransfer3")
    @WebMethod(operationName = "CreateTransfer3", action = "http://accesssoftek.com/services/FundsTransfer/CreateTransfer3")
    @ResponseWrapper(localName = "CreateTransfer3Response", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.CreateTransfer3Response")
    public long createTransfer3(
            @WebParam(name = "fromId", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            int fromId,
            @WebParam(name = "toId", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            int toId,
            @WebParam(name = "amount", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.math.BigDecimal amount,
            @WebParam(name = "date", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            javax.xml.datatype.XMLGregorianCalendar date,
            @WebParam(name = "description", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.lang.String description,
            @WebParam(name = "everyMonths", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            short everyMonths,
            @WebParam(name = "monthDay", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            short monthDay,
            @WebParam(name = "count", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            java.lang.Integer count,
            @WebParam(name = "endDate", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            javax.xml.datatype.XMLGregorianCalendar endDate
    );

    // With no arguments, this returns the ArrayOfEligibility found in GetEligibilityResult.
    // isEligible returns a single boolean instead.
    @WebResult(name = "GetEligibilityResult", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
    @RequestWrapper(localName = "GetEligibility", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.GetEligibility")
    @WebMethod(operationName = "GetEligibility", action = "http://accesssoftek.com/services/FundsTransfer/GetEligibility")
    @ResponseWrapper(localName = "GetEligibilityResponse", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.GetEligibilityResponse")
    public ArrayOfEligibility getEligibility();

    // transferID is a long, matching the ids returned by createTransfer, createTransfer2,
    // createTransfer3 and createTransfer4. cancelRecurring is a primitive boolean, so an explicit
    // true or false is always sent. Nothing is returned.
    @RequestWrapper(localName = "CancelTransfer", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.CancelTransfer")
    @WebMethod(operationName = "CancelTransfer", action = "http://accesssoftek.com/services/FundsTransfer/CancelTransfer")
    @ResponseWrapper(localName = "CancelTransferResponse", targetNamespace = "http://accesssoftek.com/services/FundsTransfer", className = "com.cylavel.mfm.eft.wsdl2java.CancelTransferResponse")
    public void cancelTransfer(
            @WebParam(name = "transferID", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            long transferID,
            @WebParam(name = "cancelRecurring", targetNamespace = "http://accesssoftek.com/services/FundsTransfer")
            boolean cancelRecurring
    );
}
