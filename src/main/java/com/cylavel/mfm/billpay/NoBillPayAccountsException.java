/*
 * Client message error that BillpayTabsActivity answers, when bill pay is enabled, by opening
 * account selection.
 */
package com.cylavel.mfm.billpay;

import com.cylavel.mfm.ClientMessageException;

public class NoBillPayAccountsException extends ClientMessageException {
    public NoBillPayAccountsException(String message) {
        super(message);
    }
}
