/*
 * Middleware response carrying the list of remote-deposit accounts; the list stays null until
 * filled.
 */
package com.cylavel.mfm.rdc.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class RdcAccounts extends MwResponse
{
    public List<RdcAccount> accounts;
}
