/*
 * Middleware response wrapping the list of remote deposit history entries.
 */
package com.cylavel.mfm.rdc.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class RdcHistory extends MwResponse
{
    public List<RdcHistoryItem> history;
}
