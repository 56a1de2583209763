/*
 * Holds the display fields of one deposit item, plus key name constants for them. status() reads
 * the RDC search config and checks itemId against its successCode list first, then its pendingCode
 * list. A success match wins over a pending one, and no match gives FAILED.
 */
package com.cylavel.mfm.rdc;

import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.iws.SessionConfig;

public class RdcItemRecord {
	public static final String friendlyAccountNameKey = "FriendlyAccountName";
	public static final String acceptedAmountKey = "AcceptedAmount";
	public static final String accountKey = "Account";
	public static final String itemIdKey = "ItemID";
	public static final String reviewNoteKey = "ReviewNote";
	public static final String scannedDateKey = "ScannedDate";
	public static final String statusKey = "Status";

	public String accountName = "";
	public String reviewNote2;
	public CharSequence displayAmount = "";
	public String amount = "";
	public String scanDate = "";
	public String memo;
	public String reviewNote = "";
	public String itemId = "";

	public TransactionStatus status() {
		SessionConfig.RdcConfig.SearchConfig deposits = MfmApp.getServiceConfig().sessionConfig.searchConfig;

		if (TextUtil.containsListItem((CharSequence) deposits.successCode, this.itemId)) {
			return TransactionStatus.SUCCESS;
		} else if (TextUtil.containsListItem((CharSequence) deposits.pendingCode, this.itemId)) {
			return TransactionStatus.PENDING;
		} else {
			return TransactionStatus.FAILED;
		}

	}
}
