/*
 * Credit score opt-in state as a nullable Boolean, and whether toggling it is allowed.
 */
package com.cylavel.mfm.user_settings.json;

public class CreditScoreSettings {
    public Boolean isOptedIn;
    public boolean isOptInOutEnabled;
}
