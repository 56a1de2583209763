package com.cylavel.mfm.skip_a_pay.json;

import com.cylavel.mfm.auth.AgreementStatus;

/**
 * Agreement attached to an eligible account: its status and link.
 */
public class Agreement {
    /**
     * The agreement status.
     */
    public AgreementStatus status;
    /**
     * Link to the agreement.
     */
    public String url;
}
