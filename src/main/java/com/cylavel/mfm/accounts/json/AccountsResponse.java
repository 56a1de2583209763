/*
 * Accounts response with a summary, the account list and a flag for transfers to another member.
 */
package com.cylavel.mfm.accounts.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class AccountsResponse extends MwResponse
{
    public Summary summary;
    public List<Account> accounts;
    public boolean isTransferToAnotherMemberEnabled;
}
