/*
 * Takes deep links from navigateTo, checks them and turns each into a DeepLinkTarget held in the
 * inherited target field, then runs onTargetReady from the idle queue. onTargetReady is
 * re-entrant. It runs again each time an activity starts or resumes through lifecycleCallbacks,
 * and again when handleTarget resumes a target parked in target.cache. Each pass goes through as
 * many steps as it can: voice assistant checks, sign-off or login, a before-enter popup,
 * eligibility, the agreement, and finally launching a screen, native SDK or native app. A failure
 * first retries with the target's alternate, and clearTarget ends the cycle.
 */
package com.cylavel.mfm.deep_linking;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.ActivityLifecycleAdapter;
import com.cylavel.common.android.context.ActivityBackstack;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.ActivityRecord;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.IdleTaskQueue;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.ParsedUri;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.EligibilityManager;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.NativeSdk;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.accounts.AccountJsModel;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.MemberState;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.NotificationManager2;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.NativeSdks;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.edocs.EdocsAgreementViewData;
import com.cylavel.mfm.AppStartup;
import com.cylavel.mfm.FeatureSettingsRegistry;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.feature_agreement.AgreementManager;
import com.cylavel.mfm.feature_agreement.AgreementInfo;
import com.cylavel.mfm.feature_agreement.AgreementUiConfig;
import com.cylavel.mfm.feature_agreement.FeatureAgreementLoadingActivity;
import com.cylavel.mfm.feature_agreement.FeatureAgreementViewActivity;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.iws.SessionConfig.ContactConfig.NativeAppEntry;
import com.cylavel.mfm.iws.SessionConfig.ContactConfig.NativeAppEntry.Param;
import com.cylavel.mfm.loan_transfer.PreapprovedLoansDialog;
import com.cylavel.mfm.login.LoginFlow2;
import com.cylavel.mfm.mobile_lending.MobileLendingPreapprovalService;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.rdc.RdcAgreementViewData;
import com.cylavel.mfm.security.CryptoService;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.user_settings.json.PopupSettings;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.voice_assistant.VoiceAssistantSession;
import com.cylavel.mfm.voice_assistant.VoiceAssistantHelper;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class DeepLinkingManagerImpl extends DeepLinkNavigator {
	private static final Logger2 LOG = Logger2.factory.getLogger();

	/**
	 * Loaded once when the class is initialised. It serves as the Exit button label, and
	 * onExitConfirmed compares the clicked text against it to recognise that button.
	 */
	private static final CharSequence EXIT_LABEL = ResourceUtils.getText(R.string.menuExit);

	/**
	 * Dependencies are fetched through Provider.get() each time they are used rather than being
	 * held as instances.
	 */
	@Inject
	private Provider<EligibilityManager> eligibilityManagerProvider;
	@Inject
	private Provider<MemberState> memberStateProvider;
	@Inject
	private Provider<InstitutionSettings> institutionSettingsProvider;
	@Inject
	private Provider<SessionConfig> sessionConfigProvider;
	@Inject
	private Provider<Activity> activityProvider;
	@Inject
	private AuthComponent authComponent;
	@Inject
	private Provider<MemberCredentials> memberCredentialsProvider;
	@Inject
	private AppStartup appStartup;
	@Inject
	private Provider<AccountsService> accountsServiceProvider;
	@Inject
	private Provider<AgreementManager> agreementManagerProvider;
	@Inject
	private Provider<CryptoService> cryptoServiceProvider;
	@Inject
	private Provider<MemberAccountSettings> memberAccountSettingsProvider;
	@Inject
	private Provider<AccountPreferences> accountPreferencesProvider;
	@Inject
	private Provider<FeatureSettingsRegistry2> userSettingsProvider;
	@Inject
	private Provider<FeatureSettingsRegistry> defaultSettingsProvider;
	@Inject
    Provider<VoiceAssistantSession> voiceAssistantProvider;

	/**
	 * The injector creates the single instance.
	 */
	@Inject
	private DeepLinkingManagerImpl() {}

	@Override
	public void onTargetReady() {
		// A non-null cache means the target is parked behind a popup, dialog, agreement or deep
		// link context. Lifecycle-triggered passes stop here until handleTarget clears it.
		if (target == null || target.cache != null) {
			return;
		}
		if (target.getScreen() == null) {
			//the target has no screen to navigate to, so it cannot be opened
			failTarget();
			return;
		}

		// A voice assistant link needs the feature on in both ResourceConstants and the session
		// config. A link that needs a user also requires the institution setting.
		if (target.vaSource) {
			if (!ResourceConstants.voiceAssistantEnabled || !sessionConfigProvider.get().voiceAssistantEnabled ||
					target.userRequired && !institutionSettingsProvider.get().voiceAssistantEnabled) {
				clearTarget();
				showErrorDialog(ErrorDialogAnalyticsAlias.DL_CANNOT_OPEN_SCREEN, null,
						ResourceUtils.injector.getInstance(AuthComponent.class).isLoggedIn());
				return;
			}
			// When the member is logged in but the voice assistant is not authorised, the message
			// depends on the stored member number hash. If it equals the institution's voice
			// assistant hash, the wrong-member text is used; otherwise the wrong-user text is
			// used.
			if (target.userRequired && authComponent.isLoggedIn() && !voiceAssistantProvider.get().isAuthorized(memberAccountSettingsProvider.get(), accountPreferencesProvider.get())) {
				showErrorDialog(ErrorDialogAnalyticsAlias.DL_CANNOT_OPEN_SCREEN,
						ResourceUtils.getString(accountPreferencesProvider.get().memberNumberHash.equals(institutionSettingsProvider.get().voiceAssistantMemberHash)
								? R.string.voiceAssistantWrongMemberMessage : R.string.voiceAssistantWrongUserMessage),
						!target.loggedIn);

				clearTarget();
				return;
			}
			// Only whether each field was filled is logged, as booleans, never the values
			// themselves.
			Analytics2.logEvent(new AnalyticsMetaEvent(EventType.VOICE_ASSISTANT_OPEN_APP_TYPE)
					.put(AnalyticsMetaField.FROM_FILLED, target.extras.get("sourceAccountType") != null || target.extras.get("sourceAccountId") != null)
					.put(AnalyticsMetaField.TO_FILLED, target.extras.get("destinationAccountType") != null || target.extras.get("destinationAccountId") != null)
					.put(AnalyticsMetaField.AMOUNT_FILLED, target.extras.get("amount") != null)
					.put(AnalyticsMetaField.ACCOUNT_FILLED, target.extras.get("accountid") != null)
			);
		}

		//if we are loggedIn and want to require sign-off
		if (authComponent.isLoggedIn() && target.requiresSignOff()) {
			// needsRefresh makes sign-off happen once. Later passes return here for as long as the
			// user is still logged in.
			if (!target.needsRefresh) {
				RootActivity.signOff();
				target.needsRefresh = true;
			}
			return;
		}

		// This is session validity from appStartup, not authComponent.isLoggedIn(). The login
		// branch below needs both to say the user is out before it launches the root activity.
		boolean loggedIn = appStartup.isSessionValid();
		if (!loggedIn && target.requiresLogin()) {
			if (!target.needsRefresh && !authComponent.isLoggedIn()) {
				// The extra records whether the link came from the voice assistant, and autoLogin
				// is true.
				Intent intent = new Intent().putExtra(VoiceAssistantHelper.SESSION_TOKEN, target.vaSource);
				launchRootActivity(intent, true);
				target.needsRefresh = true;
			}
			return;
		}

		// A session link template script may replace the link. Because target is still set,
		// navigateTo hands the new link to the idle queue, and clearTarget then drops this target.
		String link = renderLinkTemplate(target.linkData);
		if (link != null) {
			navigateTo(link, target.loggedIn);
			clearTarget();
			return;
		}

		UiRegion region = target.getRegion();
		if (region == null) {
			failTarget();
			return;
		}

		String screenName = Screen.resolveName(target.getScreen());
		// pendingSignIn also marks that the popup has already been shown, so later passes skip it.
		// The popup is also skipped when the top MfmActivity's region title already equals the
		// screen name. The callback captures curTarget, so handleTarget ignores it if a newer
		// target has replaced this one.
		if (!target.pendingSignIn) {
			FeatureSettings settings =
					loggedIn
							? userSettingsProvider.get().getFeatureSettings(screenName)
							: defaultSettingsProvider.get().getFeatureSettings(screenName);
			PopupSettings popup = settings == null ? null : settings.beforeEnterPopup;
			if (popup != null) {
				ActivityRecord record = ActivityBackstack.getTopRecord();
				Activity curActivity = record == null ? null : record.getActivity();
				String curScreen = curActivity instanceof MfmActivity ? ((MfmActivity) curActivity).getRegionTitle() : null;
				if (!StringUtils.equals(screenName, curScreen)) {
					target.pendingSignIn = true;
					DeepLinkTarget curTarget = target;
					target.cache = MfmUtils.showPopup(
							popup,
							() -> resumeTarget(curTarget));
					return;
				}
			}
		}
		// Logged-in users additionally pass a per-user settings lookup, deferred eligibility
		// loading, the support and platform checks, and the agreement state.
		if (loggedIn) {
			FeatureSettings settings = userSettingsProvider.get().getFeatureSettings(screenName);
			if (settings == null) {
				failTarget();
				return;
			}
			// While eligibility data for this request is still LOADING, a waiting dialog's context
			// parks the target.
			String id = getAdditionalRequestId();
			if (id != null
					&& eligibilityManagerProvider.get()
					.getLoadingStatus(id) == EligibilityManager.DeferredSettingsLoadingStatus.LOADING) {
				DeepLinkTarget curTarget = target;
				target.cache =
						waitForEligibility(
								id,
								() -> clearTarget(),
								() -> cancelTarget(curTarget));
				return;
			}

			if (!eligibilityManagerProvider.get().isFeatureSupported(screenName)) {
				// The toast is skipped when a popup was already shown for this target.
				CharSequence title = target.getRegion().title;
				if (StringUtils.isNotBlank(title) && !target.pendingSignIn) {
					AndroidUtils.showToast(title);
				}
				failTarget();
				return;
			}

			if (!eligibilityManagerProvider.get().passesPlatformCheck(screenName)) {
				failTarget();
				return;
			}

			// OBTAINING_INITIAL_VALUE returns without parking, since cache is still null, so the
			// next lifecycle event runs the check again. The ERROR and in-progress states open the
			// loading activity, and NOT_ACCEPTED opens the agreement view.
			switch (agreementManagerProvider.get().getStatus(settings)) {
				case OBTAINING_INITIAL_VALUE:
					return;
				case ERROR:
				case READ_AFTER_ERROR_IN_PROGRESS:
				case WRITE_IN_PROGRESS:
					startAgreementActivity(screenName, FeatureAgreementLoadingActivity.class);
					return;
				case NOT_ACCEPTED:
					startAgreementActivity(screenName, FeatureAgreementViewActivity.class);
					return;
				case NOT_SUPPORTED:
				case ACCEPTED: /* agreement accepted, continue processing */
					break;
				default:
					throw new IllegalStateException("Unknown enum value");
			}
		}

		// The intent carries the target itself. Screen-type targets also get every extra copied in
		// below.
		Intent intent = new Intent();
		AndroidUtils.putExtra2(intent, TARGET_EXTRA_KEY, target);

		switch (target.getTargetType()) {
			case NATIVE_SDK:
				// For both native branches, finishWithFailure is the success callback: once the
				// app or SDK is handed the params, the notification is marked seen and the target
				// cleared. On failure, failTarget moves on to the alternate.
				launchNativeSdk(target, this::finishWithFailure, this::failTarget);
				return;
			case NATIVE_APP:
				launchNativeApp(target, this::finishWithFailure, this::failTarget);
				return;
			case WEB_APP:
			case WEB_LINK:
			case INTERNAL_SCREEN:
				for (Map.Entry<String, String> entry : target.extras.entrySet()) {
					AndroidUtils.putExtra2(intent, entry.getKey(), entry.getValue());
				}
				// A logged-out target aimed at a visible region is redirected to
				// forbiddenDialogRegion.
				if (!target.loggedIn && region.visible) {
					region = UiRegionRegistry.forbiddenDialogRegion;
				}
				// pendingSignOff marks that the top activity has already been offered the target.
				// The first pass waits until the top record is pinned, then lets an MfmActivity
				// park the target with its own context. With no top record at all, processing goes
				// straight on.
				if (!target.pendingSignOff) {
					ActivityRecord record = ActivityBackstack.getTopRecord();
					if (record != null && !record.isPinned()) {
						//wait until the top activity is pinned
						return;
					}
					target.pendingSignOff = true;
					Activity curActivity = record == null ? null : record.getActivity();
					if (curActivity instanceof MfmActivity) {
						ActivityContext context =
								((MfmActivity) curActivity).createDeepLinkContext(target);
						if (context != null) {
							target.cache = context;
							return;
						}
					}
				}

				//ensure the deeplink contains all the params required by the region
				for (Screen.Requirement requirement : region.getFlags()) {
					if (requirement.isRequired && !target.extras.containsKey(requirement.paramName)) {
						failTarget();
						return;
					}
				}

				// When the handler returns true, the target is finished. When it returns false,
				// the target stays set with the callbacks registered, so the next activity start
				// or resume runs it again.
				if (region.linkHandler.handle(target, intent)) {
					finishWithFailure();
				}
				return;
		}

		// Reached only for a target type that no case above handles.
		throw new IllegalStateException("Unknown enum value");
	}

	/**
	 * Resumes only if the captured target is still the current one and is parked.
	 */
	private void resumeTarget(DeepLinkTarget fromTarget) {
		handleTarget(fromTarget);
	}

	private void cancelTarget(DeepLinkTarget fromTarget) {
		handleTarget(fromTarget);
	}

	/**
	 * The Exit button appears only if the user is logged in when the failure is reported.
	 */
	@Override
	public void onTargetFailed() {
		showErrorDialog(ErrorDialogAnalyticsAlias.DL_CANNOT_OPEN_SCREEN, null,
				ResourceUtils.injector.getInstance(AuthComponent.class).isLoggedIn());
	}

	/**
	 * Completion path for launched targets. altMessage is shown only when the alternate was the
	 * one being run.
	 */
	private void finishWithFailure() {
		markNotificationSeen();

		if (target.isAlternate() && target.altMessage != null) {
			DeepLinkTarget curTarget = target;
			showErrorDialog(ErrorDialogAnalyticsAlias.DL_CANNOT_OPEN_SCREEN, curTarget.altMessage, !curTarget.loggedIn);
		}

		clearTarget();
	}

	/**
	 * The first failure switches to the alternate and re-runs onTargetReady immediately on this
	 * call stack. A failure on the alternate shows the error and clears the target. The error is
	 * suppressed when a popup was already shown and altMessage is blank.
	 */
	private void failTarget() {
		if (target.isAlternate()) {
			if (!target.pendingSignIn || StringUtils.isNotBlank(target.altMessage)) {
				showErrorDialog(ErrorDialogAnalyticsAlias.DL_CANNOT_OPEN_SCREEN, target.altMessage, !target.loggedIn);
			}
			clearTarget();
		} else {
			target.switchToAlternate();
			onTargetReady();
		}
	}

	/**
	 * Unregistering stops lifecycle events from re-running onTargetReady. A null target lets
	 * navigateTo process links directly again.
	 */
	private void clearTarget() {
		AppContextHolder.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		this.target = null;
	}

	/**
	 * Acts only with a valid session and a non-empty screen name.
	 */
	private void markNotificationSeen() {
		if (appStartup.isSessionValid()) {
			String screenName = Screen.resolveName(target.getScreen());
			if (StringUtils.isEmpty(screenName)) {
				return;
			}
			ResourceUtils.injector.getInstance(NotificationManager2.class).markNotificationSeen(screenName);
		}
	}

	/**
	 * Stale or duplicate calls are ignored: fromTarget must be the current target and still
	 * parked. Clearing cache first lets the queued onTargetReady get past its opening check.
	 */
	@Override
	public void handleTarget(DeepLinkTarget fromTarget) {
		if (target == fromTarget && fromTarget != null && fromTarget.cache != null) {
			target.cache = null;
			IdleTaskQueue.runOrEnqueue(targetReadyTask);
		}
	}

	/**
	 * When the root and login activities are on top, the login activity is brought forward with
	 * CLEAR_TOP and SINGLE_TOP instead of relaunching the root. The region extra is always
	 * resetDeepLinkRegion.
	 */
	public static void launchRootActivity(Intent intent, boolean autoLogin) {
		//propagate the autoLogin parameter
		AndroidUtils.putExtra2(intent, RootActivity.sessionKeyExtra, autoLogin);
		AndroidUtils.putExtra2(intent, MfmActivity.REGION_EXTRA_KEY,
				UiRegionRegistry.resetDeepLinkRegion);

		if (ActivityBackstack
				.isTopActivities(RootActivity.class, LoginFlow2.getLoginActivityClass())) {

			//bring the login dialog to the front
			ActivityLauncher.fromIntent(intent)
					.addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP)
					.launchTo(LoginFlow2.getLoginActivityClass());
		} else {
			RootActivity.launchRoot(intent);
		}
	}

	/**
	 * The same ActivityContext is both target.cache, which parks the target, and the activity's
	 * state extra. EDOCS and RDC screens, matched case-insensitively, get their own UI config; all
	 * others get the generic agreement strings.
	 */
	void startAgreementActivity(String screenName, Class<? extends MfmActivity> activityType) {
		ActivityContext context = new ActivityContext();
		target.cache = context;

		Intent intent = new Intent();
		AgreementUiConfig settings =
				InternalFeature.EDOCS.name().equalsIgnoreCase(screenName) ? new EdocsAgreementViewData()
						: InternalFeature.RDC.name().equalsIgnoreCase(screenName) ? new RdcAgreementViewData()
						: new AgreementUiConfig(
						R.string.agreementLoader,
						R.string.agreementLabelTitle,
						R.string.agreementLabelAccept,
						R.string.agreementLabelCancel);
		AndroidUtils.putExtra2(intent, "com.cylavel.common.DEFAULT_EXTRA_NAME", new AgreementInfo(screenName, target, settings));
		AndroidUtils.putExtra2(intent, TARGET_EXTRA_KEY, target);
		AndroidUtils.putExtra2(intent, EnhancedActivity.EXTRA_STATE_KEY, context);

		activityLauncherProvider.get().startActivity(activityType, intent);
	}

	/**
	 * Fills params in two steps. First, templates from the native entry are rendered against the
	 * analytics field values. Second, link extras are copied only for params marked secret,
	 * matched case-insensitively but stored under the declared name: an extra "token"="abc" for a
	 * secret param "Token" gives "Token"="abc". Returns true when a rendered template still holds
	 * the literal ${password} placeholder.
	 */
	private boolean collectParamsAndCheckPassword(DeepLinkTarget target, Map<String, String> params) {

		Map<String, Param> infoParams = new HashMap<>();
		boolean isPassword = false;
		Map<String, Object> fieldValues = MfmUtils.buildAnalyticsParams();

		for (Param info : target.nativeInfo.entries) {
			infoParams.put(info.paramName.toLowerCase(), info);

			if (info.template != null) {
				String value = MfmUtils.renderTemplate(fieldValues, info.template);
				params.put(info.paramName, value);
				if (value.contains("${password}")) {
					isPassword = true;
				}
			}

		}

		for (Map.Entry<String, String> entry : target.extras.entrySet()) {
			Param info = infoParams.get(entry.getKey().toLowerCase());
			if (info == null || info.secret == null || !info.secret) {
				continue;
			}
			String value = entry.getValue();
			// Extras that are null or contain the placeholder are never copied.
			if (value == null || value.contains("${password}")) {
				continue;
			}
			params.put(info.paramName, value);
		}
		return isPassword;
	}

	/**
	 * The SDK must exist and report ready. PRIOR_LAUNCH SDKs get their init params before every
	 * load. Params holding the placeholder go through LoaderTask so the password is substituted
	 * first. success runs right after the hand-off, not after loading completes.
	 */
	private void launchNativeSdk(DeepLinkTarget target, Runnable success,
								 Runnable failure) {
		HashMap<String, String> params = new HashMap<>();
		boolean isPassword = collectParamsAndCheckPassword(target, params);

		NativeAppEntry nativeInfo = target.nativeInfo;
		NativeSdk sdk = NativeSdks.findSdk(nativeInfo.sdkInfo.sdkName);
		if (sdk == null || !sdk.deepLinkHandler.isReady()) {
			failure.run();
			return;
		}

		if (sdk.initializationType == NativeSdk.InitializationType.PRIOR_LAUNCH) {
			sdk.deepLinkHandler.onParams(NativeSdks.buildInitParams(nativeInfo.sdkInfo));
		}

		if (isPassword) {
			new LoaderTask(sdk.deepLinkHandler, this.target, params)
					.getLatest();
		} else {
			sdk.deepLinkHandler.load(params);
		}

		success.run();
	}

	/**
	 * Same parameter handling as launchNativeSdk. NavigationTask performs the password
	 * substitution before launching the app.
	 */
	private void launchNativeApp(DeepLinkTarget target, Runnable success,
								 Runnable failure) {
		HashMap<String, String> params = new HashMap<>();
		boolean isPassword = collectParamsAndCheckPassword(target, params);

		NativeAppEntry nativeInfo = target.nativeInfo;
		if (isPassword) {
			new NavigationTask(this.target, params, success,
					failure).getLatest();
		} else {
			MfmUtils.launchApp(nativeInfo.appId, params, success, failure);
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	private void openMarketPageFor(DeepLinkTarget target) {
		MfmUtils
				.openMarketPage(
						target.nativeInfo.appId,
						ResourceUtils.getString(R.string.runApplicationNoMarketMessage));
	}

	/**
	 * Absolute links must already use the app scheme, or Guava's checkArgument throws. A relative
	 * link is given the scheme, with "//" ensured: a raw part "open?screen=x" becomes appScheme +
	 * "://open?screen=x". A blank screen parameter throws as well. navigateSafely catches all of
	 * these.
	 */
	private ParsedUri parseDeepLink(String deepLink) {
		ParsedUri deepLinkUri = new ParsedUri(deepLink);
		if (deepLinkUri.isAbsolute()) {
			Preconditions.checkArgument(deepLinkUri.getScheme().equalsIgnoreCase(ResourceConstants.appScheme));
		} else {
			deepLinkUri = new ParsedUri(ResourceConstants.appScheme
					+ ':'
					+ StringUtils
					.prependIfMissing(deepLinkUri.getRawSchemeSpecificPart(), "//"));
		}

		// The result is discarded; only an exception raised here matters, and it reaches
		// navigateSafely.
		DeepLinkAction.valueOfIgnoreCase(deepLinkUri.getHost());

		if (StringUtils.isBlank(deepLinkUri.getParam("screen"))) {
			throw new IllegalArgumentException();
		}

		return deepLinkUri;
	}

	@Override
	public void navigateTo(String link, boolean loggedIn) {
		// With no target in progress, the link is handled right away; otherwise it waits on the
		// idle queue.
		if (target == null) {
			navigateSafely(link, loggedIn);
		} else {
			//a target is already being processed, so defer the navigation
			IdleTaskQueue.runOrEnqueue(() -> navigateDeferred(link, loggedIn));
		}
	}

	private void navigateDeferred(String link, boolean loggedIn) {
		navigateSafely(link, loggedIn);
	}

	/**
	 * Any Throwable from parsing or building the target is logged and reported as an invalid link
	 * format.
	 */
	private void navigateSafely(String link, boolean loggedIn) {
		try {
			navigateInternal(link, loggedIn);
		} catch (Throwable err) {
			LOG.error(err);
			showErrorDialog(ErrorDialogAnalyticsAlias.DL_INVALID_LINK_FORMAT, null, !loggedIn);
		}
	}

	private void navigateInternal(String link, boolean loggedIn) {
		// Only logged-out links are gated by the session's deep link switch.
		if (!loggedIn && !sessionConfigProvider.get().deepLinksEnabled) {
			showErrorDialog(ErrorDialogAnalyticsAlias.DL_OFF,
					ResourceUtils.getString(R.string.deepLinkDisabledMessage),
					!loggedIn);
			return;
		}

        ParsedUri deepLinkUri = new ParsedUri(link);

        // An absolute link with a foreign scheme, such as https, is launched as a plain intent and
        // never becomes a target.
        if (deepLinkUri.isAbsolute() && !ResourceConstants.appScheme.equalsIgnoreCase(deepLinkUri.getScheme())) {
            ActivityLauncher.fromIntent(deepLinkUri.toIntent()).launch();
            return;
        }

        deepLinkUri = parseDeepLink(link);
		DeepLinkTarget deepLinkTarget = DeepLinkTarget.fromLinkData(deepLinkUri, loggedIn);

		// A pre-approved loans open link is handled inline when an activity exists and the session
		// is valid. Offers show only while memberState.isSynced is false, and the flag is then
		// set. Otherwise it falls through to normal target handling.
		if (deepLinkTarget.action == DeepLinkAction.ACTION_OPEN
				&& PreapprovedLoansDialog.DIALOG_TAG.equals(TextUtil.toConstantName(deepLinkTarget.screen))) {
			if (activityProvider.get() != null) {
				if (appStartup.isSessionValid()) {
					MemberState memberState = memberStateProvider.get();
					if (!memberState.isSynced) {
						final String message = deepLinkUri.getParam("message");
						final String messageFormat = deepLinkUri.getParam("messageFormat");
						IdleTaskQueue.runOrEnqueue(() -> showLoanOffers(messageFormat, message));
						memberState.isSynced = true;
					}
					return;
				}
			}
		}

		// Unregistering before registering keeps repeated navigations from registering the
		// callbacks twice.
		this.target = deepLinkTarget;
		AppContextHolder.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		AppContextHolder.application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
		IdleTaskQueue.runOrEnqueue(targetReadyTask);
	}

    private static void showLoanOffers(String messageFormat, final String message) {
		new PreapprovedLoansDialog(MobileLendingPreapprovalService.SubscriptionSource.MAIN_MENU, "HTML".equalsIgnoreCase(messageFormat)
				? AndroidUtils.fromHtml(message).toString() : message)
				.setTag("Loan Offers Login Dialog")
				.show();
	}

	/**
	 * Returns null when there is no script or the script renders blank. Accounts are exposed only
	 * when logged in, and the formatter script is prepended to the session script.
	 */
	private String renderLinkTemplate(ParsedUri linkData) {
		SessionConfig sc = sessionConfigProvider.get();
		if (sc.linkTemplateScript == null) {
			return null;
		}
		Collection<AccountJsModel> accounts = new ArrayList<>();
		if (authComponent.isLoggedIn()) {
			for (Account account : accountsServiceProvider.get().accounts) {
				accounts.add(new AccountJsModel(account));
			}
		}
		return StringUtils.trimToNull(MfmUtils.renderTemplate(ImmutableMap.of("link", new LinkJsModel(linkData), "accounts", accounts),
				JavaScriptAccountFormatter.getFormatScript() + sc.linkTemplateScript));
	}

	/**
	 * The dialog is built from the idle queue. isLoggedIn decides only whether the Exit button is
	 * added.
	 */
	private static void showErrorDialog(ErrorDialogAnalyticsAlias analyticsAlias, String message, boolean isLoggedIn) {
		IdleTaskQueue.runOrEnqueue(() -> buildErrorDialog(analyticsAlias, message, isLoggedIn));
	}

	private static void buildErrorDialog(ErrorDialogAnalyticsAlias analyticsAlias,
										 String message, boolean isLoggedIn) {
		DialogBuilder builder = new DialogBuilder()
				.setTag(analyticsAlias.name())
				.setMessage(StringUtils.isBlank(message)
						? ResourceUtils.getString(R.string.deepLinkFailedErrorMessage)
						: message);
		if (isLoggedIn) {
			builder
					.addButton(EXIT_LABEL)
					.setButtonClickCallback(buttonText -> onExitConfirmed((CharSequence) buttonText));
		}
		builder
				.show();
	}

	/**
	 * Any button text other than EXIT_LABEL is ignored.
	 */
	private static void onExitConfirmed(CharSequence buttonText) {
		if (EXIT_LABEL.equals(buttonText)) {
			RootActivity.exitApp();
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	public enum ErrorDialogAnalyticsAlias {
		DL_OFF,
		DL_INVALID_LINK_FORMAT,
		DL_CANNOT_OPEN_SCREEN,
		DL_ELIGIBILITY_CHECKING,
	}

	/**
	 * The returned context is what onTargetReady stores in target.cache to park the target.
	 */
	private static ActivityContext waitForEligibility(
			String fileId, Runnable loadedAction, Runnable canceledAction) {
		return WaitForEligibilityCompleteDialogActivity.launch(fileId, loadedAction, canceledAction);
	}

	/**
	 * One shared Runnable is used by every place that schedules onTargetReady.
	 */
	private final Runnable targetReadyTask = this::onTargetReady;

	/**
	 * Registered only while a target exists. Each activity start or resume re-runs onTargetReady,
	 * which is how waiting steps such as login, sign-off and pinning move forward.
	 */
	private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
			new ActivityLifecycleAdapter() {
				@Override
				public void onActivityStarted(Activity activity) {
					IdleTaskQueue.runOrEnqueue(targetReadyTask);
				}

				@Override
				public void onActivityResumed(Activity activity) {
					IdleTaskQueue.runOrEnqueue(targetReadyTask);
				}
			};

	/**
	 * onLoadBody rewrites the params map in place through entry.setValue, and launchTarget in
	 * onStartBody reads that same map. The passphrase is decrypted at most once per task and
	 * reused for every entry containing the placeholder.
	 */
	private abstract class DeepLinkTask extends ResourceLoader {
		protected final Map<String, String> params;

		public DeepLinkTask(Map<String, String> params) {
			this.params = params;
		}

		private String password;

		@Override
		protected void onFetched() {
			MfmApp.getCurrentActivity().showLoading(new UnaryOperation[]{this});
		}

		@Override
		protected void onLoadBody() {
			//substitute the decrypted password into the parameters
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue().contains("${password}")) {
					if (password == null) {
						password =
								cryptoServiceProvider
										.get()
										.decrypt(
												memberCredentialsProvider.get().getPassphrase());
					}
					entry.setValue(entry.getValue().replace(
							"${password}", password));
				}
			}
		}

		@Override
		protected void onStartBody() {
			MfmApp.getCurrentActivity().showLoading(new UnaryOperation[]{this});
			launchTarget();
		}

		@Override
		protected void onCancelBody() {
			MfmApp.getCurrentActivity().showLoading(new UnaryOperation[]{this});
		}

		protected abstract void launchTarget();
	}

	/**
	 * Launches the native app with the substituted params, then runs the given success or failure
	 * action.
	 */
	private class NavigationTask extends DeepLinkTask {
		protected Runnable successAction;
		protected Runnable failureAction;
		protected final DeepLinkTarget target;

		public NavigationTask(DeepLinkTarget target, Map<String, String> params,
							  Runnable successAction, Runnable failureAction) {
			super(params);
			this.target = target;
			this.successAction = successAction;
			this.failureAction = failureAction;
		}

		@Override
		protected void launchTarget() {
			MfmUtils.launchApp(target.nativeInfo.appId, params, successAction,
					failureAction);
		}
	}

	/**
	 * Passes the substituted params to the SDK's loader instead of launching an app; it carries no
	 * success or failure actions.
	 */
	private class LoaderTask extends NavigationTask {
		private final DeepLinkLoader loader;

		public LoaderTask(DeepLinkLoader loader, DeepLinkTarget target, Map<String, String> params) {
			super(target, params, null, null);
			this.loader = loader;
		}

		@Override
		protected void launchTarget() {
			loader.load(params);
		}
	}
}
