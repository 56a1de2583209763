/*
 * Extends StringStatusResponse with transfer details and a UTC processing date; the two constants
 * name status strings.
 */
package com.cylavel.mfm.accounts.json;

import com.cylavel.mfm.StringStatusResponse;

import java.util.Date;

public class TransferResponse extends StringStatusResponse {
	public static final String STATUS_WILL_PROCESS = "WillProcessOn";
	public static final String STATUS_POSTED_ON = "PostedOn";
	public TransferInfo transferInfo;
	public Date processingDateUtc;
}
