/*
 * Response carrying the e-bill settings and a service-down flag.
 */
package com.cylavel.mfm.billpay.json;

import com.cylavel.mfm.MwResponse;

public class EbillSettingsResponse extends MwResponse {
    public boolean isEBillServiceDown;
    public EbillSettings settings;
}
