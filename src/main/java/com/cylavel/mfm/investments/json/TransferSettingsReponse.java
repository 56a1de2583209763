/*
 * Response wrapper for TransferSettings, parsed by InvestmentsService's settings loader.
 */
package com.cylavel.mfm.investments.json;

import com.cylavel.mfm.MwResponse;

public class TransferSettingsReponse extends MwResponse {
    public TransferSettings transferSettings;
}
