/*
 * Adds the history rows to MwResponse. The list field starts null, and nothing here creates it.
 */
package com.cylavel.mfm.cardless;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class WithdrawalHistoryResponse extends MwResponse
{
	public List<WithdrawalHistoryItem> history;
}
