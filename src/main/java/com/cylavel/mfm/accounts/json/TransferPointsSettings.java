/*
 * Holds the PaymentDaysExclude value that a TransferPointsResponse shares.
 */
package com.cylavel.mfm.accounts.json;

public class TransferPointsSettings {
	public PaymentDaysExclude paymentDaysExclude;
}
