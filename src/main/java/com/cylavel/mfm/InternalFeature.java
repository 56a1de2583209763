/*
 * Lists the app's feature identifiers and resolves a feature name to one of them, normalizing both
 * sides the same way.
 */
package com.cylavel.mfm;

import com.cylavel.common.lang.TextUtil;

public enum InternalFeature
{
	MFM,
	LOGIN,
	INTRO,
	MFA_OTP,
	ABOUT,
	AGREEMENT,
	SETTINGS,
	ACCOUNT_SELECTOR,
	ACCOUNTS,
	GRAPH,
	BILLPAY,
	PAYAPERSON,
	VIDEO_CHAT,
	CARD_CONTROLS,
	CHANGE_PASSWORD,
	CHECK_STOP_PAYMENT,
	EFT,
	CREDIT_SCORE,
	GOOGLE_FINGERPRINT_AUTHORIZATION,
	LAYEREDSECURITY,
	LOAN_TRANSFER,
	MESSAGES,
	PAYPAL,
	PERSONAL_PROFILE,
	STASH_INVEST,
	QUICK_BALANCE,
	RDC,
	CARDLESS_TRANSACTIONS,
	TRANSFER,
	CLAIMS_CENTER,
	ANDROID_WALLET,
	WEARABLE,
	GLASS,
	VISA_MLC,
	EDOCS,
	SKIPAPAY,
	LINK_MEMBERSHIP,
	CONFIGURABLE_FIELDS,
	ACCOUNTS_TOTAL,
	OVERDRAFT,
	DOCU_SIGN,
	LIVE_CHAT,
	MEMBERSHIP_PLAN,
	REWARDS,
	NOTIFICATIONS,
	INVESTMENTS,
	LOAN_APPLICATIONS,
	NUANCE_MESSAGING,
	ONDOT_CARDHUB,
	;

	/**
	 * Computed once per constant, so each lookup normalizes only the incoming name.
	 */
	private final String normalizedName = TextUtil.toConstantName(name());


	/**
	 * Linear scan of all constants; returns null when no normalized name matches, and
	 * passesPlatformCheck treats that null as a pass.
	 */
	public static InternalFeature getFeatureByNameOrNull(String featureName)
	{
		featureName = TextUtil.toConstantName(featureName);
		for(InternalFeature f : values())
		{
			if(f.normalizedName.equals(featureName))
			{
				return f;
			}
		}

		return null;
	}
}
