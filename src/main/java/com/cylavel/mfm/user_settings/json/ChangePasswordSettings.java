/*
 * Pairs the structured password strength policy with a list of policy text strings.
 */
package com.cylavel.mfm.user_settings.json;

import java.util.List;

public class ChangePasswordSettings {
    public PasswordStrengthPolicy passwordStrengthPolicy;
    public List<String> userPasswordPolicyStrings;
}
