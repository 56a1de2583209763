/*
 * Two agreement flags that AuthResponse carries in its agreementSettings field.
 */
package com.cylavel.mfm.auth.json;

public class AgreementSettings {
    public boolean showDeclineMessage;
    public boolean storeStatusLocally;
}
