/*
 * Per-transfer-point feature flags and payment options, read through TransferPoint's null-safe
 * accessors. isSendNowAllowed is a boxed Boolean, and TransferPoint treats null there as allowed.
 */
package com.cylavel.mfm.accounts.json;

import java.util.List;

public class Settings {
	public IdSelectionMethod idSelectionMethod;
	public String idFormat;
	public boolean nameVerificationEnabled;
	public boolean payeesManagementEnabled;
	public boolean isScheduledPaymentAllowed;
	public boolean isMemoEnabled;
	public boolean isSchedulingOnNonBusinessDaysAllowed;
	public Boolean isSendNowAllowed;
	public boolean isSameDayAllowed;

	public boolean isPaymentOptionsAvailable;
	public List<PaymentOption3> paymentOptions;


}
