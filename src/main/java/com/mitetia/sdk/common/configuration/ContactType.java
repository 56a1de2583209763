/*
 * The two channels a survey can be sent to a customer through.
 */
package com.mitetia.sdk.common.configuration;

/**
 * The kinds of contact details a customer can be reached at for a survey.
 */
public enum ContactType {
    Email, PhoneNumber
}
