/*
 * Transfer request with investment fields; null fields are left out of the JSON, so an unused IRA
 * type is not sent.
 */
package com.cylavel.mfm.investments.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.cylavel.mfm.accounts.json.TransferRequest2;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class InvestmentTransferRequest extends TransferRequest2 {
    public String memo;
    public IraContributionType iraContributionType;
    public IraDistributionType iraDistributionType;
    public TransferType transferType;
}
