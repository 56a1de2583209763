/*
 * Adds the list of usable withdrawal accounts to MwResponse. Nothing here creates the list, so it
 * stays null until set.
 */
package com.cylavel.mfm.cardless;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class WithdrawalAccountsResponse extends MwResponse
{
	public List<WithdrawalAccount> accounts;
}
