/*
 * Local user data sent in an AuthRequest, holding only the agreement status.
 */
package com.cylavel.mfm.auth.json;

import com.cylavel.mfm.auth.AgreementStatus;

public class AuthUserInfo {
    public AgreementStatus agreementStatus;
}
