/*
 * Immutable holder for a single flag saying whether a payee can be created.
 */
package com.cylavel.mfm.billpay;

public class BillpaySettingsJsBean {
    public final boolean canCreatePayee;

    public BillpaySettingsJsBean(boolean canCreatePayee) {
        this.canCreatePayee = canCreatePayee;
    }
}
