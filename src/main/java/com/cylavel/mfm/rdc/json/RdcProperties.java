/*
 * Per-account deposit limits, fee, deposit count and cut-off time, each with formatted text;
 * holdLimitFormatted alone has no empty-string default and starts null.
 */
package com.cylavel.mfm.rdc.json;

import java.util.Date;

public class RdcProperties
{
    public String id = "";

    public Double depositLimit;
    public Double holdLimit;
    public Double fee;

    public String holdLimitFormatted;
    public String depositLimitFormatted = "";
    public String feeFormatted = "";

    public Integer depositCount;
    public Date cutOffTimeUtc;

    public String message = "";
}
