/*
 * Middleware response whose only added field is the deposit status.
 */
package com.cylavel.mfm.rdc.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cylavel.mfm.MwResponse;

public class RdcDepositResponse extends MwResponse
{
    /**
     * Starts as FAILED, so a response whose JSON has no "Status" key reads as failed.
     */
    @JsonProperty("Status")
    public RdcDepositStatus status = RdcDepositStatus.FAILED;
}
