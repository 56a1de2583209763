/*
 * Turns UI region names into colon-separated Adobe screen names and sends states, outcomes,
 * actions and lifecycle events through the Adobe SDK's static Config, Analytics and Visitor calls.
 * Every entry point first asks the nested AnalyticsGate whether analytics is active, then calls
 * ensureConfigured so the SDK has its context before any SDK call. A region is looked up in
 * SCREEN_NAMES first and otherwise derived from its UiRegion feature, then extended with segments
 * by appendSegment. The result is checked against the registry's AnalyticsFilter before it is
 * sent. The guid attached to events comes from the registry's AnalyticsService.
 */
package com.cylavel.mfm.analytics;

import android.app.Activity;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.Visitor;
import com.adobe.mobile.VisitorID;
import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.Functions;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.system.StoragePaths;
import com.cylavel.mfm.MemberState;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.iws.IwsScoped;
import com.cylavel.mfm.iws.SessionConfig;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;

/** Static Adobe Analytics wrapper, gated on the app and session configuration. */
public class AdobeAnalytics {

	public static final String ADOBE_ANALYTICS_ID_KEY = "ADOBEANALYTICSID";
	/**
	 * Appended as the last segment by trackOutcomeDetail, e.g. "app:transfer:start" becomes
	 * "app:transfer:start:complete".
	 */
	private static final String STATE_COMPLETE = "complete";
	private static final String STATE_ERROR = "error";
	/**
	 * appendSegment skips the separator when the name already ends with it, so table values such
	 * as "app:transfer:" plus "complete" give "app:transfer:complete", not a double colon.
	 */
	private static final String SEPARATOR = ":";
	private static final String GUID_KEY = "guid";

	/**
	 * Static and never reset: once set, later calls skip Config.setContext for the rest of the
	 * process.
	 */
	private static boolean configured;
	private static final Logger2 log = Logger2.LogFactory.getLogger();

	/** Region -> analytics screen name map. */
	private static final Map<String, String> SCREEN_NAMES = ImmutableMap.<String, String>builder()
			.put(UiRegionRegistry.introRegion.name, "app:intro:1")
			.put(UiRegionRegistry.introRegion.name + "2", "app:intro:2")
			.put(UiRegionRegistry.introRegion.name + "3", "app:intro:3")
			.put(UiRegionRegistry.introRegion.name + "4", "app:intro:4")
			.put(UiRegionRegistry.introRegion.name + "5", "app:intro:5")
			.put(UiRegionRegistry.graphRegion.name, "app:accounts:graph")
			.put(UiRegionRegistry.accountRootQuaternaryRegion.name, "app:accounts:transactions:search")
			.put(UiRegionRegistry.transactionInfoRegion.name, "app:accounts:transactions:transaction-info")
			.put(UiRegionRegistry.transferBaseRegion.name, "app:transfer:")
			.put(UiRegionRegistry.transferRegion.name, "app:transfer:start")
			.put(UiRegionRegistry.transferConfirmRegion.name, "app:transfer:confirm-transfer")
			.put(UiRegionRegistry.paypalTabsRegion.name, "app:paypal:")
			.put(UiRegionRegistry.payPalNewPaymentRegion.name, "app:paypal:start")
			.put(UiRegionRegistry.payPalPaymentConfirmRegion.name, "app:paypal:confirm-transfer")
			.put(UiRegionRegistry.payPalHistoryRegion.name, "app:paypal:transaction-history")
			.put(UiRegionRegistry.payPalDetailsRegion.name, "app:paypal:history-view")
			.put(UiRegionRegistry.paypalCountryRegion.name, "app:paypal:specify-country")
			.put(UiRegionRegistry.billpayTabsRegion.name, "app:billpay:root")
			.put(UiRegionRegistry.billPayRootRegion.name, "app:billpay:")
			.put(UiRegionRegistry.billPayNewPaymentRegion.name, "app:billpay:new-payment")
			.put(UiRegionRegistry.billPayTabsScreenRegion.name, "app:billpay:history")
			.put(UiRegionRegistry.billPayPayeesRegion.name, "app:billpay:payee-list")
			.put(UiRegionRegistry.billPayPayeeRegion.name, "app:billpay:payee")
			.put(UiRegionRegistry.billPayAddPayeeRegion.name, "app:billpay:payee-add")
			.put(UiRegionRegistry.billPayEditRegion.name, "app:billpay:payee-edit")
			.put(UiRegionRegistry.billPayPaymentDetailsRegion.name, "app:billpay:payment-details")
			.put(UiRegionRegistry.billPayPaymentConfirmRegion.name, "app:billpay:submit")
			.put(UiRegionRegistry.datePickerRegion.name, "app:billpay:date-picker")
			.put(UiRegionRegistry.rdcTabsRegion.name, "app:rdc:")
			.put(UiRegionRegistry.rdcNewDepositRegion.name, "app:rdc:new-deposit")
			.put(UiRegionRegistry.rdcConfirmRegion.name, "app:rdc:submit")
			.put(UiRegionRegistry.rdcHistoryTabRegion.name, "app:rdc:history")
			.put(UiRegionRegistry.rdcCheckPreviewRegion.name, "app:rdc:preview-image")
			.put(UiRegionRegistry.rdcCameraFrontRegion.name, "app:rdc:camera-front")
			.put(UiRegionRegistry.rdcCameraBackRegion.name, "app:rdc:camera-back")
			.put(UiRegionRegistry.rdcHistoryRegion.name, "app:rdc:history:details")
			.put(UiRegionRegistry.loanTransferTabsRegion.name, "app:loan-transfer:")
			.put(UiRegionRegistry.loanTransferNewRegion.name, "app:loan-transfer:new-transfer")
			.put(UiRegionRegistry.loanTransferCameraRegion.name, "app:loan-transfer:upload-photo")
			.put(UiRegionRegistry.loanTransferAfterCaptureRegion.name, "app:loan-transfer:upload-photo-review")
			.put(UiRegionRegistry.loanTransferCalculatorRegion.name, "app:loan-transfer:savings-calculator")
			.put(UiRegionRegistry.enterManuallyRegion.name, "app:loan-transfer:manual-enter-loan-info")
			.put(UiRegionRegistry.manualProcessingRegion.name, "app:loan-transfer:submit-for-manual-processing")
			.put(UiRegionRegistry.loanTransferSubmitManualConfirmRegion.name, "app:loan-transfer:confirm-manual-enter")
			.put(UiRegionRegistry.loanTransferConfirmationRegion.name, "app:loan-transfer:submit")
			.put(UiRegionRegistry.loanTransferHistoryRegion.name, "app:loan-transfer:history")
			.put(UiRegionRegistry.cardControlsCardsRegion.name, "app:card-controls:cards")
			.put(UiRegionRegistry.travelsRegion.name, "app:card-controls:travel")
			.put(UiRegionRegistry.activateCardRegion.name, "app:card-controls:activate-new-card")
			.put(UiRegionRegistry.scheduleTravelRegion.name, "app:card-controls:add-travel")
			.put(UiRegionRegistry.editTravelRegion.name, "app:card-controls:edit-travel")
			.put(UiRegionRegistry.changePinRegion.name, "app:card-controls:change-pin")
			.put(UiRegionRegistry.disableCardRegion.name, "app:card-controls:disable-enable-card")
			.put(UiRegionRegistry.billingAddressRegion.name, "app:card-controls:billing-address")
			.put(UiRegionRegistry.requestNewCardRegion.name, "app:card-controls:request-new-card")
			.put(UiRegionRegistry.markLostCardRegion.name, "app:card-controls:mark-lost-card")
			.put(UiRegionRegistry.manageCardRegion.name, "app:card-controls:manage-card")
			.build();

	private AdobeAnalytics() {}

	/** Lazy one-time SDK context init. */
	private static void ensureConfigured() {
		// Must run before any Config or Analytics call, which is why every gated method calls it
		// right after the gate check.
		if (!configured) {
			Config.setContext(AppContextHolder.appContext);
			configured = true;
		}
	}

	/** Pauses lifecycle data collection. Gated on isActive. */
	static void pauseLifecycle() {
		if (AnalyticsGate.isActive()) {
			ensureConfigured();
			Config.pauseCollectingLifecycleData();
		}
	}

	/** Collects lifecycle data for the activity. Gated on isActive. */
	static void collectLifecycle(Activity activity) {
		if (AnalyticsGate.isActive()) {
			ensureConfigured();
			Config.collectLifecycleData(activity);
		}
	}

	/** Tracks the "how it works" state of a region. Active-gated. */
	public static void trackHowItWorks(String region) {
		// Uses only the feature prefix from regionName, not SCREEN_NAMES, so an unknown region
		// (null) and a region without a feature ("") are both skipped by the isNotEmpty check.
		if (AnalyticsGate.isActive()) {
			ensureConfigured();
			String name = regionName(region);
			if (StringUtils.isNotEmpty(name)) {
				name = "app:" + name + ":how-it-works";
				if (ResourceUtils.ServiceRegistry.getInstance(AnalyticsFilter.class).isStateAllowed(name)) {
					// Unlike trackEvent, the guid is sent even when it is empty.
					Analytics.trackState(name, ImmutableMap.of(GUID_KEY, ResourceUtils.ServiceRegistry.getInstance(AnalyticsService.class).getGuid()));
				}
			}
		}
	}

	/** Tracks the complete/error outcome of a region's state. Active-gated. */
	public static void trackOutcome(String region, boolean success) {
		trackOutcomeDetail(region, success, null);
	}

	/** Tracks the complete/error outcome of a region's state with a fallback guid. Active-gated. */
	static void trackOutcomeDetail(String region, boolean success, @Nullable String guid) {
		// A null guid leaves the choice of guid entirely to the AnalyticsService.
		trackEvent(region, success ? STATE_COMPLETE : STATE_ERROR, guid);
	}

	/** Tracks the state of a region. */
	static void trackState(String region) {
		// A null result name makes appendSegment leave the screen name unchanged.
		trackEvent(region, null, null);
	}

	/**
	 * Shared by state and outcome tracking: resolve the screen name, add the optional result
	 * segment, apply the state filter (default permit), attach guid and sign-in flag, then send.
	 */
	private static void trackEvent(String region, String resultName, @Nullable String guid) {
		if (AnalyticsGate.isActive()) {
			ensureConfigured();
			String name = resolveScreenName(region);
			// Null means the region is neither in the table, nor a known UiRegion, nor a dialog,
			// so nothing is tracked.
			if (name == null) {
				return;
			}
			name = appendSegment(name, resultName);
			if (!ResourceUtils.ServiceRegistry.getInstance(AnalyticsFilter.class).isStateAllowed(name)) {
				return;
			}
			Map<String, Object> params = new HashMap<>();
			// The session guid from the AnalyticsService is preferred; the passed guid fills in
			// only when that value is null.
			guid = LangUtils.firstNonNull(ResourceUtils.ServiceRegistry.getInstance(AnalyticsService.class).getGuid(), guid);
			if (StringUtils.isNotEmpty(guid)) {
				params.put(GUID_KEY, guid);
				// Links the guid to the Adobe visitor as an authenticated identifier whenever a
				// non-empty guid is sent.
				Visitor.syncIdentifier(GUID_KEY, guid, VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_AUTHENTICATED);

			}
			// One-shot flag: the first accounts state after a new user carries signIn=1, and
			// clearing isNewUser stops later ones. It sits after the filter check, so a
			// filtered-out state does not use up the flag.
			if (UiRegionRegistry.accountsRegion.name.equals(region)) {
				MemberState memberState = ResourceUtils.ServiceRegistry.getInstance(MemberState.class);
				if (memberState.isNewUser) {
					params.put("signIn", "1");
					memberState.isNewUser = false;
				}
			}

			Analytics.trackState(name, params);
		}
	}

	/** Tracks an action on a region. Active-gated. */
	static void trackAction(String action, String category, String name, Integer value) {
		// Actions are built from up to three segments and go through the action filter, which
		// denies by default.
		if (!AnalyticsGate.isActive()) {
			return;
		}
		ensureConfigured();
		String screenName = resolveScreenName(action);
		if (screenName == null) {
			// Unmapped actions get a generic name, e.g. "ADV_MY_SCREEN" becomes "app:my-screen".
			screenName = appendSegment("app", stripAdvPrefix(action));
		}
		// The default view category "USER_INTERACTION" adds no segment, so category
		// "USER_INTERACTION" with name "SUBMIT" gives "app:my-screen:submit".
		if (!"USER_INTERACTION".equals(category)) {
			screenName = appendSegment(screenName, category);
		}
		screenName = appendSegment(screenName, name);
		if (!ResourceUtils.ServiceRegistry.getInstance(AnalyticsFilter.class).isActionAllowed(screenName)) {
			return;
		}
		String guid = ResourceUtils.ServiceRegistry.getInstance(AnalyticsService.class).getGuid();
		// ImmutableMap.of rejects null values, so "value" is only put in the map when it is
		// present.
		Analytics.trackAction(screenName,
				value == null
						? ImmutableMap.of(GUID_KEY, guid)
						: ImmutableMap.of(GUID_KEY, guid, "value", value));
	}

	/** Maps a region/screen name to the colon-separated analytics screen name. */
	@Nullable
	private static String resolveScreenName(String region) {
		// The table keys carry no "ADV_" prefix, so it is removed before the lookup.
		region = stripAdvPrefix(region);
		String name = SCREEN_NAMES.get(region);
		if (org.springframework.util.StringUtils.isEmpty((Object) name)) {
			String feature = regionName(region);
			if (feature == null) {
				// Unknown regions are tracked only when they name a dialog, e.g. "CONFIRM_DIALOG"
				// becomes "app:confirm-dialog".
				name = StringUtils.containsIgnoreCase(region, "dialog") ? appendSegment("app", region) : null;
			}
			else {
				name = appendSegment("app", feature);
				// When the region starts with its feature, the rest becomes the second segment,
				// e.g. region "ABC_HISTORY" with feature "ABC" gives "abc-history", then
				// "history", then "app:abc:history". A region equal to its feature gives only
				// "app:abc".
				String normalizedRegion = normalizeName(region);
				if (!normalizedRegion.equals(feature)) {
					// With an empty feature, "app" stays unchanged and startsWith("") is true, so
					// the whole normalized region is appended, e.g. "app:abc-history".
					name = appendSegment(name, normalizedRegion.startsWith(feature) ? StringUtils.strip(normalizedRegion.substring(feature.length()), "-") : normalizedRegion);
				}
			}
		}
		return name;
	}

	private static String appendSegment(String name, String segment) {
		// A null or empty segment returns the name unchanged. Otherwise the segment is normalized
		// and joined with a single colon.
		return StringUtils.isNotEmpty(TextUtil.toStringOrEmpty((Object) segment))
				? name + (name.endsWith(SEPARATOR) ? "" : SEPARATOR) + normalizeName(segment)
				: name;
	}

	/** Normalized feature prefix of a region name, or null if unknown. */
	@Nullable
	private static String regionName(String region) {
		// Internal regions are checked before web-app regions.
		UiRegion r = LangUtils.firstNonNull(UiRegion.findInternal(region), UiRegion.findWebApp(region));
		if (r == null) {
			return null;
		}
		// Returns "" rather than null for a known region without a feature, so callers can tell it
		// apart from an unknown region.
		return r.feature == null ? "" : normalizeName(r.feature.name());
	}

	private static String normalizeName(String name) {
		// Lowercases and turns underscores into hyphens, e.g. "LOAN_TRANSFER" becomes
		// "loan-transfer".
		return name == null ? "" : name.toLowerCase().replaceAll("_", "-");
	}

	private static String stripAdvPrefix(String region) {
		// 4 is the length of "ADV_".
		return StringUtils.startsWith(region, "ADV_") ? region.substring(4) : region;
	}

	/** IWS gate: active only when the Adobe library is present, its config file exists, and the session config enables analytics. */
	@IwsScoped
	static class AnalyticsGate {
		/**
		 * Computed once when the class is loaded and shared by all gate instances.
		 */
		private static final boolean adobeLibraryPresent = LangUtils.isClassAvailable(new Functions.Supplier<Class<?>>() {
			@Override
			public Class<?> get() {
				return configClass();
			}

			/** @return The Adobe Analytics {@link Config} class. */
			public Class<?> configClass() {
				return Config.class;
			}
		});

		/** {@code true} when analytics is configured and enabled for the session. */
		final boolean enabled;

		/** Evaluates the library, file and session preconditions once per IWS scope. */
		@Inject
		private AnalyticsGate(SessionConfig config, StoragePaths storagePaths) {
			// Evaluated once per gate instance. All three conditions must hold, and the file check
			// is skipped when the library is absent.
			enabled = adobeLibraryPresent && hasConfigFile(storagePaths) && config.analyticsEnabled;
		}

		/** Reports whether analytics is enabled for the app and the current scope. */
		static boolean isActive() {
			// The institution check comes first, so the registry lookup only happens when the
			// institution has Adobe settings.
			return MfmApp.getInstitution().adobeAnalytics != null && ResourceUtils.ServiceRegistry.getInstance(AnalyticsGate.class).enabled;
		}

		/** Reports whether the Adobe configuration file is present. */
		private static boolean hasConfigFile(StoragePaths storagePaths) {
			// Any failure while resolving the file is logged and counted as a missing file, which
			// turns the gate off instead of throwing.
			try {
				return storagePaths.resolveFile("ADBMobileConfig.json").exists();
			}
			catch (Exception ex) {
				log.e(ex);
				return false;
			}
		}
	}
}
