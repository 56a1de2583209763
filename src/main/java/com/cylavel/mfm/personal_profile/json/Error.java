/*
 * Holds one error message and the property it concerns, both as plain text.
 */
package com.cylavel.mfm.personal_profile.json;

public class Error {

    public String errorMessage;

    public String propertyName;
}
