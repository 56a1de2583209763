/*
 * One source or destination of a transfer, as listed in TransferPointsResponse. Its boolean
 * accessors read the nested Settings and fall back to a default when settings is null, false for
 * all except isSendNowAllowed.
 */
package com.cylavel.mfm.accounts.json;

import java.util.List;

public class TransferPoint {
	public String id;
	public String accountKey;
	public Type transferPointType;
	public boolean isEligible;
	public boolean isHidden;
	public List<MemberToMemberPayee> payees;
	public List<ExternalAccountSubPoint> subPoints;
	public Settings settings;

	public TransferPoint() {
	}

	/**
	 * Maps the raw text through Type.fromString, so null or unmatched text becomes UNKNOWN instead
	 * of failing.
	 */
	public void setType(String type) {
		this.transferPointType = Type.fromString(type);
	}

	public boolean isScheduledPaymentAllowed() {
		return settings != null && settings.isScheduledPaymentAllowed;
	}

	public boolean isMemoEnabled() {
		return settings != null && settings.isMemoEnabled;
	}

	public boolean isSchedulingOnNonBusinessDaysAllowed() {
		return settings != null && settings.isSchedulingOnNonBusinessDaysAllowed;
	}

	/**
	 * Defaults to true: a null settings or a null flag both count as allowed. The Boolean is
	 * unboxed only after the null check, so a missing value cannot throw.
	 */
	public boolean isSendNowAllowed() {
		return settings == null || settings.isSendNowAllowed == null || settings.isSendNowAllowed;
	}

	public boolean isSameDayAllowed() {
		return settings != null && settings.isSameDayAllowed;
	}


}
