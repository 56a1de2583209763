/*
 * Password rules: a minimum length, a nullable maximum, and flags forbidding personal data or
 * constraining letters. For each character class, a Requirements value says whether that class is
 * not allowed, allowed, or needed at least once.
 */
package com.cylavel.mfm.user_settings.json;

public class PasswordStrengthPolicy {
    public int minimumCharacterLength;
    public Integer maximumCharacterLength;
    public boolean mustNotContainBirthdate;
    public boolean mustNotContainSsn;
    public boolean mustNotContainMemberNumber;
    public boolean mustNotContainUsername;
    public boolean firstCharacterMustBeAlphabetic;
    public boolean anyCharacterMustBeAlphabetic;
    public boolean passwordStrengthMeterEnabled;
    public Requirements upperCaseRequirement;
    public Requirements lowerCaseRequirement;
    public Requirements numberRequirement;
    public Requirements specialCharacterRequirement;

    public enum Requirements {
        NOT_ALLOWED,
        ALLOWED,
        ONE_REQUIRED,
    }
}
