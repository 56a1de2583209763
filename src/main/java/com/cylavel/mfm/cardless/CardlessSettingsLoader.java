/*
 * Walks the features of the initial settings and marks the cardless one ineligible when its
 * withdrawal settings are missing or disabled; it never sets eligibility to true.
 */
package com.cylavel.mfm.cardless;

import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.user_settings.json.InitialSettings;

/**
 * Prepares the cardless feature in the first settings payload: the feature stays eligible only
 * when its withdrawal block is present and not switched off.
 */
public final class CardlessSettingsLoader
{
	private CardlessSettingsLoader() {}

	public static void loadSettings(InitialSettings initialSettings)
	{
		if (initialSettings.features == null)
			return;
		for (FeatureSettings feature : initialSettings.features)
		{
			// The id is passed through TextUtil.toConstantName before it is compared with the enum
			// name.
			if (feature.id == null || !InternalFeature.CARDLESS_TRANSACTIONS.name().equals(TextUtil.toConstantName(feature.id)))
				continue;
			// A null enabled flag counts as on; only an explicit false turns the feature off.
			if (feature.cardlessTransactionsSettings == null
					|| feature.cardlessTransactionsSettings.withdrawal == null
					|| Boolean.FALSE.equals(feature.cardlessTransactionsSettings.withdrawal.enabled))
			{
				feature.isEligible = false;
			}
		}
	}
}
