/*
 * Response that carries an AccountsSettings object alongside the MwResponse data.
 */
package com.cylavel.mfm.accounts.json;

import com.cylavel.mfm.MwResponse;

public class AccountsSettingsResponse extends MwResponse
{
    public AccountsSettings settings;
}
