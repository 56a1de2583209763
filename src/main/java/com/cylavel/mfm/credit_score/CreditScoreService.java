/*
 * Member-scoped request wrapper for the "Score" and "OptInOut" calls. Loading passes the raw
 * response text through TextUtil.highlightMatches for the registered-trademark sign before parsing
 * it into a CreditScore. Opting in or out posts the flag and then asks user settings to load the
 * deferred settings for the credit score feature.
 */
package com.cylavel.mfm.credit_score;

import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.common.lang.JsonUtil;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.user_settings.UserSettingsService;

import javax.inject.Inject;

import org.json.JSONException;

@MemberScoped
public class CreditScoreService extends MfmBaseRequest {
	@Inject
	private UserSettingsService userSettings;

	@Inject
	private CreditScoreService() {
		super("CreditScoreService");
	}

	public CreditScore loadCreditScore() throws JSONException {
		// Highlighting runs on the raw text before parsing, so whatever it changes ends up inside
		// the JSON string values.
		return new CreditScore(JsonUtil.parseObject(TextUtil.highlightMatches(getString(null, "Score"), "\u00AE")));
	}

	public void setOptInOut(boolean isOptIn) {
		JsonBuilder p = new JsonBuilder()
				.put("IsOptIn", Boolean.valueOf(isOptIn));
		postJson(null, "OptInOut", p);
		// This runs after the post, so the settings are reloaded only once the new choice has been
		// sent.
		userSettings.loadDeferredSettings(InternalFeature.CREDIT_SCORE.name());
	}
}
