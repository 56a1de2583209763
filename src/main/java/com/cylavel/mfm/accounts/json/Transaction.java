/*
 * One account transaction, as listed in TransactionsResponse, with its amount and running balance
 * each held as both a raw and a formatted string.
 */
package com.cylavel.mfm.accounts.json;

import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.LocalDate;

public class Transaction {
	public String id;
	public LocalDate date;
	public String amountFormatted;
	public String amount;
	public String description;
	public String runningBalance;
	public String runningBalanceFormatted;
	public String disputableId;
	public boolean areDetailsAvailable;
	public String[] checkImageIds;
	/**
	 * @deprecated Use {@link #getCheckImageIds()}} which returns the best possible list
	 */
	@Deprecated
	public String[] checkImages;
	public String note;
	public boolean isTransactionNote;
	public boolean isDynamicAmount;
	public String dynamicAmountDescription;

	public Status status;

	/**
	 * Returns checkImageIds when it is non-null, otherwise checkImages, otherwise null. An empty
	 * checkImageIds array is non-null, so it wins over a filled checkImages array.
	 */
	public String[] getCheckImageIds() {
		return ObjectUtils.firstNonNull(checkImageIds, checkImages);
	}
}
