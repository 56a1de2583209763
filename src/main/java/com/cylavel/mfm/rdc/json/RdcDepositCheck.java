/*
 * Deposit request: target account id, amount, memo and check images.
 */
package com.cylavel.mfm.rdc.json;

import java.util.List;

public class RdcDepositCheck
{
    public String accountRdcId;
    public Double amount;
    public String memo;
    public List<RdcImageItem> images;
}
