/*
 * Plain public-field holder for a response: an API error code, an optional MwError and MwEvent, a
 * message with its severity, and verification data; free-form details stay as Jackson ObjectNode
 * trees, so callers read them by field name.
 */
package com.cylavel.mfm;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.cylavel.mfm.layered_security.json.VerificationStatus;

public class MwResponse {
    /**
     * Severity strings; messageSeverity is a plain String, so other values are not rejected.
     */
    public static final String ERROR_MESSAGE_SEVERITY = "Error";
    public static final String INFO_MESSAGE_SEVERITY = "Info";
    public int apiErrorCode;
    public VerificationStatus authorizationStatus;
    public String details;
    public MwError error;
    public MwEvent event;
    public String message;
    public String messageSeverity;
    public String verificationId;

    public enum MwErrorType {
        OTP_CHANNELS_NOT_FOUND_ERROR,
        OTP_DELIVERY_ERROR,
        WIZARD_VALIDATION_ERROR,
        USER_LOCKOUT_ERROR,
        WIZARD_STEPHASH_MISMATCH_ERROR,
        MAINTENANCE_MODE_ERROR,
        NO_BILLPAY_ACCOUNT_ERROR,
        CONVERTED_USER_AUTHENTICATION_ERROR,
        SESSION_NOT_FOUND_ERROR,
        NIGHT_MODE_ERROR,
        VALIDATION_ERROR,
        GeneralError,
        AuthenticationError,
        OutageError,
        WarningCodesAuthenticationError,
        ExternalWizardUnavailableError,
        MemberHasNoCardsError,
        InvalidMessageException
    }

    public static class ErrorDetails {
        public String errorMessage;
        public String propertyName;
    }

    public static class MwEvent {
        public ObjectNode details;
        public String type;
    }

    /**
     * When wrapped in MwErrorException, message becomes the exception message shown by the error
     * helpers.
     */
    public static class MwError {
        public String code;
        public ObjectNode details;
        public String message;
        public MwErrorType type;
    }
}
