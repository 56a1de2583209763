/*
 * Implements AnalyticsService by sending meta and timing events straight to
 * Analytics2.logEventImmediately and passing outcome tracking and the enabled check to
 * AdobeAnalytics. AdobeAnalytics in turn calls back into getGuid for the guid it attaches.
 */
package com.cylavel.mfm.analytics;

import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.MemberSessionInitializer;
import com.cylavel.mfm.auth.AuthComponent;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/** Provides hooks to access Adobe analytics when needed. */
@Singleton
public class AnalyticsServiceImpl implements AnalyticsService {

	@Inject
	private AuthComponent authSession;
	@Inject
	private Provider<MemberSessionInitializer> settingsProvider;

	@Inject
	private AnalyticsServiceImpl() {}

	@Override
	public void trackTiming(String name, String category, String action, int mills) {
		// The category goes in the ACTION field and the action in RESULT_KEY.
		Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.TIMING_TYPE)
				.put(AnalyticsMetaField.SCREEN, name)
				.put(AnalyticsMetaField.ACTION, category)
				.put(AnalyticsMetaField.RESULT_KEY, action)
				.put(AnalyticsMetaField.INTERVAL, mills));
	}

	@Override
	public void trackMetaEvent(AnalyticsMetaEvent event) {
		Analytics2.logEventImmediately(event);
	}

	@Override
	public void trackStateOutcome(String state, boolean success, @Nullable String guid) {
		AdobeAnalytics.trackOutcomeDetail(state, success, guid);
	}

	@Override
	public String getGuid() {
		// Returns the member session's pending target only while logged in. Otherwise, or when the
		// target is unset, it returns an empty string.
		return authSession.isLoggedIn() ? LangUtils.firstNonNull(settingsProvider.get().pendingTarget, "") : "";
	}

	@Override
	public boolean isEnabled() {
		return AdobeAnalytics.AnalyticsGate.isActive();
	}
}
