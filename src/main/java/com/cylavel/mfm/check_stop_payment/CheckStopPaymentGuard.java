/*
 * Static helpers that run actions on the confirm and status screens according to the stop-payment
 * part of FeatureSettings, and run nothing when those settings are missing.
 */
package com.cylavel.mfm.check_stop_payment;

import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.user_settings.json.FeatureSettings;

public class CheckStopPaymentGuard {

	private CheckStopPaymentGuard(){}

	/**
	 * The action runs only when the settings and their stop-payment part are present and
	 * isRangeEnabled is true.
	 */
	public static void runIfRangeEnabled(FeatureSettings featureSettings, Runnable action){
		if (featureSettings == null
			|| featureSettings.checkStopPaymentSettings == null
			|| !featureSettings.checkStopPaymentSettings.isRangeEnabled){
			return;
		}

		LangUtils.runIfPresent(action);
	}

	public static void runByConfirmation(
		FeatureSettings featureSettings,
		Runnable confirmationRequired,
		Runnable confirmationNotRequired){
		if (featureSettings == null
			|| featureSettings.checkStopPaymentSettings == null){
			return;
		}

		// Exactly one of the two actions is chosen, by isConfirmationEnabled.
		LangUtils.runIfPresent(!featureSettings.checkStopPaymentSettings.isConfirmationEnabled ?
			confirmationNotRequired : confirmationRequired);
	}
}
