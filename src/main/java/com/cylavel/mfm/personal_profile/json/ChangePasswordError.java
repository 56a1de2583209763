/*
 * Holds one password-change error message and which of the two password inputs it concerns.
 */
package com.cylavel.mfm.personal_profile.json;

public class ChangePasswordError {

    public static enum Property {OLD_PASSWORD, NEW_PASSWORD}

    public String errorMessage;

    public ChangePasswordError.Property propertyName;

}
