/*
 * Builds and keeps current the settings screen, where the user turns app features on and off:
 * biometrics, e-documents, quick balance, the balance widget, voice assistant, wearable,
 * location-based card controls, screenshots and eltenix notifications. updateVisibility inflates
 * the layout and wires each switch to a handler, and onPreCreate2 then syncs the security,
 * other-settings and eltenix switches. onRefreshData re-reads feature eligibility and agreement
 * status on later refreshes. Handlers write the new value into the shared user, institution,
 * preference or app-settings objects. Several of them then call eltenixManager.disable. The static
 * runnables, receiver and helpers reach the screen through getSettingsActivity, so they only work
 * while the current activity is a SettingsActivity.
 */
package com.cylavel.mfm.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.material.snackbar.Snackbar;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ListAdapterWrapper;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.AppSettingsStore;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.UserProfile;
import com.cylavel.mfm.UserScopedFlag;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.biometric.BiometricFeatureController;
import com.cylavel.mfm.change_password.ChangePasswordActivity;
import com.cylavel.mfm.edocs.EdocsAgreementViewData;
import com.cylavel.mfm.feature_agreement.AgreementDeclineHandler;
import com.cylavel.mfm.feature_agreement.AgreementInfo;
import com.cylavel.mfm.feature_agreement.AgreementManager;
import com.cylavel.mfm.feature_agreement.AgreementReadHandler;
import com.cylavel.mfm.feature_agreement.AgreementStatus;
import com.cylavel.mfm.feature_agreement.FeatureAgreementViewActivity;
import com.cylavel.mfm.investments.InvestmentUtils;
import com.cylavel.mfm.investments.InvestmentsService;
import com.cylavel.mfm.eltenix.EltenixUtils;
import com.cylavel.mfm.login.LoginFlow;
import com.cylavel.mfm.personal_profile.PersonalProfileViewActivity;
import com.cylavel.mfm.quick_balance.QuickBalanceConfigAdapter;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.ui.ExpandedListView;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.visamlc.LocationPromptManager;
import com.cylavel.mfm.voice_assistant.AccountSelectionAdapter;
import com.cylavel.mfm.wear.WearableHelper;
import com.cylavel.mfm.widget.WidgetRefresher;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.inject.InjectView;

public class SettingsActivity extends MfmActivity {
	/**
	 * Request code for the e-documents agreement screen; onActivityResultCustom matches it to show
	 * the enrollment snackbar.
	 */
	private static final int REQUEST_CODE_EDOCS_ENROLL = 1;

	@InjectView(R.id.settingsSwitchEdocs)
	private SettingsSwitch edocsSwitch;
	@InjectView(R.id.settingsEdocsErrorContainer)
	private View edocsErrorContainer;
	@InjectView(R.id.settingsEdocsRefreshStatusButton)
	private View edocsRefreshButton;
	@InjectView(R.id.settingQuickBalance)
	private View quickBalanceView;
	@InjectView(R.id.settingsSwitchQuickBalance)
	private SettingsSwitch quickBalanceSwitch;
	@InjectView(R.id.settingsQuickBalanceAccountsList)
	private ExpandedListView quickBalanceAccountsList;
	@InjectView(R.id.settingVoiceAssistant)
	private View voiceAssistantView;
	@InjectView(R.id.settingsSwitchVoiceAssistant)
	private SettingsSwitch voiceAssistantSwitch;
	@InjectView(R.id.settingsVoiceAssistantAccountsList)
	private ExpandedListView voiceAssistantAccountsList;
	@InjectView(R.id.settingsVoiceAssistantAccountListTitle)
	private View voiceAssistantAccountsTitle;
	@InjectView(R.id.settingsVoiceAssistantWarningLayout)
	private View voiceAssistantWarningLayout;
	@InjectView(R.id.settingsVoiceAssistantWarningIcon)
	private ImageView voiceAssistantWarningIcon;
	@InjectView(R.id.settingsVoiceAssistantWarningMessage)
	private TextView voiceAssistantWarningMessage;
	@InjectView(R.id.settingsSwitchBalanceWidget)
	private SettingsSwitch balanceWidgetSwitch;
	@InjectView(R.id.settingsSwitchWearable)
	private SettingsSwitch wearableSwitch;
	@InjectView(R.id.settingVisaMlc)
	private View visaMlcView;
	@InjectView(R.id.settingsSwitchVisaMlc)
	private SettingsSwitch visaMlcSwitch;
	@InjectView(R.id.visaMlcFaqView)
	private TextView visaMlcFaqView;
	@InjectView(R.id.visaMlcWarning)
	private ViewGroup visaMlcWarning;
	@InjectView(R.id.visaMlcWarningMessage)
	private TextView visaMlcWarningMessage;
	@InjectView(R.id.settingsSwitchAccountsTotal)
	private SettingsSwitch accountsTotalSwitch;
	@InjectView(R.id.otherSettingsDivider)
	private View otherSettingsDivider;
	@InjectView(R.id.settingsGroupOther)
	private SettingsGroup otherSettingsGroup;
	@InjectView(R.id.settingsSwitchTakingScreenshots)
	private SettingsSwitch takingScreenshotsSwitch;
    @InjectView(R.id.settingsEltenixOnOff)
    private SettingsSwitch eltenixSwitch;

	/**
	 * Unenroll handler for e-documents, created when the switch is turned off from ACCEPTED;
	 * updateEdocs reads its progress, success and error between refreshes.
	 */
	@RecordManaged
	private AgreementDeclineHandler edocsEnrollment;
	/**
	 * Status re-read handler started by the retry button; updateEdocs reports its error if it has
	 * one.
	 */
	@RecordManaged
	private AgreementReadHandler edocsErrorRecord;

	@Inject
	private InstitutionSettings userData;
	@Inject
	private AccountPreferences featureFlags;
	@Inject
	private AccountsService accountRepository;
	@Inject
	private BiometricFeatureController biometricManager;
	@Inject
    private EltenixManager eltenixManager;
	@Inject
	private AgreementManager edocsAgreementManager;
	@Inject
	private Provider<AgreementDeclineHandler> edocsEnrollmentProvider;
	@Inject
	private Provider<AgreementReadHandler> edocsErrorProvider;
	@Inject
	private LocationPromptManager visaMlcManager;
	@Inject
	private AppSettingsStore appSettings;
	@Inject
	private FeatureSettingsRegistry2 featureAccess;
	@Inject
	private UserScopedFlag deviceSecurity;
	@Inject
	private InvestmentsService investmentsManager;

	/**
	 * Passed to the biometric prompt as all three of its callbacks. It refreshes both sections,
	 * because the voice-assistant warning depends on fingerprintEnabled as well as the security
	 * group.
	 */
	private static final Runnable refreshAction = () -> refreshSecurityAndVoiceAssistant();


	@InjectView(com.cylavel.mfm.common.R.id.scrollView)
	private ScrollView scrollView;
	@InjectView(R.id.settingsGroupYourProfile)
	private View personalProfileGroup;
	@InjectView(R.id.personalProfileButton)
	private View personalProfileButton;
	@InjectView(R.id.settingsGroupSecurity)
	private SettingsGroup securityGroup;
	@InjectView(R.id.settingsSwitchBiometric)
	private BiometricSettingsSwitch biometricSwitch;
	@InjectView(R.id.requestBiometricsOnStartup)
	private SettingsSwitch biometricStartupSwitch;
	@InjectView(R.id.changePasswordButton)
	private View changePasswordButton;
	@InjectView(R.id.settingsGroupFeatures)
	private SettingsGroup featuresGroup;
	@InjectView(R.id.settingEdocs)
	private View edocsView;

	public SettingsActivity() {
		// Registers the screen under the settings UI region with the app bar shown.
		super(UiRegionRegistry.settingsRegion, new Options().setAppBarVisible(true));
	}

	/**
	 * Works on the current activity, not an instance, so a static Runnable can call it.
	 */
	private static void refreshSecurityAndVoiceAssistant() {
		getSettingsActivity().refreshSecurityGroup();
		getSettingsActivity().refreshVoiceAssistant();
	}

	@Override
	protected void updateVisibility() {
	    // The layout must be set before any injected view below is touched.
	    setContentView(R.layout.settings_activity);
	    setTitle(R.string.titleSettings);

		AndroidUtils.setVisible(personalProfileGroup, isPersonalProfileVisible());
		ViewListeners.setOnClickListener(personalProfileButton, () -> openPersonalProfile());

		AndroidUtils.setVisible(securityGroup, isSecurityGroupVisible());
		// c1 gates both the biometric switch's visibility and whether it gets a prompt and an
		// initial checked state; an unsupported device gets neither.
		boolean c1 = biometricManager.isSupported();
		AndroidUtils.setVisible(biometricSwitch, c1);
		biometricSwitch.setTitle(biometricManager.getErrorText());
		biometricSwitch.setDescription(biometricManager.getSettingName());
		biometricSwitch.setDescriptionOff(biometricManager.getPreferenceKey());
		if (c1) {
			biometricSwitch.showPrompt(biometricManager, refreshAction, refreshAction, refreshAction);
			biometricSwitch.setCheckedSilently(userData.getLastLoggedUser().fingerprintEnabled);
		}

		// The startup switch's visibility and checked state are set in refreshSecurityGroup, not
		// here.
		ViewListeners.setOnCheckedChangeListener(biometricStartupSwitch.toggle, () -> onBiometricAutoLoginChanged());

		ViewAnalytics.setAnalyticsLabel(changePasswordButton, "MENU_CHANGE_PASSWORD");
		AndroidUtils.setVisible(changePasswordButton, featureAccess.isFeatureEligible(InternalFeature.CHANGE_PASSWORD.name()));
		ViewListeners.setOnClickListener(changePasswordButton, () -> openChangePassword());

		AndroidUtils.setVisible(featuresGroup, isFeaturesGroupVisible());
		AndroidUtils.setVisible(edocsView, isEdocsVisible());
		ViewListeners.setOnCheckedChangeListener(edocsSwitch.toggle, () -> onEdocsSwitchChanged());
		ViewListeners.setOnClickListener(edocsRefreshButton, () -> onEdocsRetryClicked());

		// Quick balance is configured only when the institution offers it. Otherwise its switch,
		// account list and the nested balance widget setup are skipped.
		AndroidUtils.setVisible(quickBalanceView, userData.featureConfig.quickBalanceAvailable.booleanValue());
		if (userData.featureConfig.quickBalanceAvailable) {
			boolean quickBalanceEnabled = appSettings.isQuickBalanceEnabled();

			// Set silently so that restoring the saved value does not run quickBalanceSwitchAction
			// and show the password dialog.
			quickBalanceSwitch.setCheckedSilently(quickBalanceEnabled);
			// Reads the switch that was just set, so the account list matches the stored value
			// from the start.
			updateQuickBalanceAccounts();
			quickBalanceSwitch.setTitle(userData.featureConfig.quickBalanceTitle.text);

			ViewListeners.setOnCheckedChangeListener(quickBalanceSwitch.toggle, quickBalanceSwitchAction);

			if (ResourceConstants.balanceWidgetEnabled) {
				// The widget switch can only be used while quick balance is on. Example:
				// balanceWidgetEnabled true but quick balance off gives a disabled, unchecked
				// widget switch, even though the stored flag stays true.
				balanceWidgetSwitch.toggle.setEnabled(quickBalanceEnabled);
				ViewListeners.setOnCheckedChangeListener(balanceWidgetSwitch.toggle, () -> onBalanceWidgetSwitchChanged());
				balanceWidgetSwitch.setCheckedSilently(userData.balanceWidgetEnabled && quickBalanceEnabled);
			}
		}

		AndroidUtils.setVisible(voiceAssistantView, isVoiceAssistantAvailable());
		// Availability needs both the build constant and the service config; refreshVoiceAssistant
		// applies the same check again.
		if(isVoiceAssistantAvailable()){
			boolean voiceAssistantEnabled = appSettings.isVoiceEnabled();

			voiceAssistantSwitch.setCheckedSilently(voiceAssistantEnabled);
			refreshVoiceAssistant();

			ViewListeners.setOnCheckedChangeListener(voiceAssistantSwitch.toggle, () -> onVoiceAssistantSwitchChanged());
		}

		AndroidUtils.setVisible(balanceWidgetSwitch, ResourceConstants.balanceWidgetEnabled);

		AndroidUtils.setVisible(wearableSwitch, WearableHelper.isWearableEnabled());
		if ( WearableHelper.isWearableEnabled() ) {
			// setChecked is called before the listener is attached, so loading the stored value
			// does not trigger onWearableSwitchChanged.
			wearableSwitch.toggle.setChecked(userData.wearEnabled);
			ViewListeners.setOnCheckedChangeListener(wearableSwitch.toggle, () -> onWearableSwitchChanged());
		}

		AccessibilityUtils.setImportantRecursively(visaMlcWarning, 2);
		visaMlcWarning.setContentDescription(AccessibilityUtils.collectDescriptions(visaMlcWarning));
		// The warning is shown whenever location is active, but its texts and links are only
		// filled in inside the block below.
		boolean c2 = visaMlcManager.isVisaMlcAvailable();
		AndroidUtils.setVisible(visaMlcView, c2);
		AndroidUtils.setVisible(visaMlcWarning, visaMlcManager.isLocationActive());
		// shouldEnrollVisaMlc is a nullable flag. The switch and its listener are set up only when
		// it has a value, which lets onVisaMlcSwitchChanged unbox it safely.
		if (c2 && featureFlags.shouldEnrollVisaMlc != null) {
			visaMlcSwitch.setDescription(MfmApp.getString(R.string.visaMlcSwitchDescription));
			visaMlcFaqView.setText(AndroidUtils.fromHtml(MfmApp.getString(R.string.visaMlcViewFaq)));
			AndroidUtils.setLinkClickHandlerWithUnderline(visaMlcFaqView, this::onFaqLinkClicked, false);
			visaMlcWarningMessage.setText(AndroidUtils.fromHtml(ResourceUtils.getString(R.string.visaMlcWarningMessage)));
			AndroidUtils.setLinkClickHandlerWithUnderline(visaMlcWarningMessage, SettingsActivity::openLocationSettings, false);
			// Clicks on the whole warning and its message are sent to the first URL span in the
			// message text. When the text has no span, no extra click listeners are added.
			URLSpan span = AndroidUtils.getFirstUrlSpan(visaMlcWarningMessage.getText());
			if (span != null) {
				ViewListeners.setOnClickListeners(() -> performSpanClick(span), new View[]{visaMlcWarning, visaMlcWarningMessage});
			}
			visaMlcSwitch.setCheckedSilently(featureFlags.shouldEnrollVisaMlc);
			ViewListeners.setOnCheckedChangeListener(visaMlcSwitch.toggle, () -> onVisaMlcSwitchChanged());
			ViewAnalytics.setAnalyticsLabel(visaMlcSwitch, getString(R.string.featureNameVisaMlc));
		}

		// The accounts-total switch is always hidden here, whatever the feature flags say.
		AndroidUtils.setVisible(accountsTotalSwitch, false);
        // The eltenix switch is only shown when eltenix is active; its checked state is set in
        // onPreCreate2.
        if(EltenixUtils.isEltenixActive()) {
            AndroidUtils.setVisible(eltenixSwitch, true);
            ViewListeners.setOnCheckedChangeListener(eltenixSwitch.toggle, () -> onEltenixSwitchChanged());
        }
	}

	private static void openPersonalProfile() {
		ActivityLauncher.launch(PersonalProfileViewActivity.class);
	}

	private void onBiometricAutoLoginChanged(){
		// ViewScope.isChecked gives the state of the toggle whose listener is running. The value
		// is boxed, and it is unboxed for the analytics label.
		Boolean enabled = ViewScope.isChecked();
		// Logged immediately, not queued, before the preference changes.
		Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
				.put(AnalyticsMetaField.SCREEN, "ADV_BIOMETRIC")
				.put(AnalyticsMetaField.ACTION, "AUTOLOGIN")
				.put(AnalyticsMetaField.RESULT_KEY, enabled ? "ENABLED" : "DISABLED"));
		// Written to the last logged user obtained from MfmApp, which is the profile that
		// refreshSecurityGroup reads the checked state from.
		MfmApp.getInstitution().getLastLoggedUser().requestBiometricOnStartup = enabled;
		eltenixManager.disable();
	}

	private static void openChangePassword() {
		ActivityLauncher.launch(ChangePasswordActivity.class);
	}

	private void onEdocsSwitchChanged() {
		// Only two transitions act. On with NOT_ACCEPTED opens the agreement screen, and off with
		// ACCEPTED starts unenrollment. Every other case leaves the switch state as the user set
		// it until updateEdocs resets it from the status.
		AgreementStatus status = edocsAgreementManager.getStatusByFeature(InternalFeature.EDOCS.name());
		if (ViewScope.isChecked()) {
			if (status == AgreementStatus.NOT_ACCEPTED) {
				// Clears any earlier unenroll handler, so updateEdocs does not report an old
				// result while the agreement screen is open.
				edocsEnrollment = null;
				ActivityLauncher.launchForResultWithExtra(FeatureAgreementViewActivity.class, REQUEST_CODE_EDOCS_ENROLL
						, new AgreementInfo(InternalFeature.EDOCS.name(), null, new EdocsAgreementViewData()));
			}
		} else {
			if (status == AgreementStatus.ACCEPTED) {
				// A fresh handler comes from the provider each time. updateEdocs then shows its
				// loader, success snackbar or error.
				edocsEnrollment = edocsEnrollmentProvider.get();
				edocsEnrollment.start(InternalFeature.EDOCS.name());
			}
		}
	}

	/**
	 * Retry only re-reads the status when it is ERROR. The result is reported through
	 * edocsErrorRecord in updateEdocs.
	 */
	private void onEdocsRetryClicked() {
		AgreementStatus status = edocsAgreementManager.getStatusByFeature(InternalFeature.EDOCS.name());
		if (status == AgreementStatus.ERROR) {
			edocsErrorRecord = edocsErrorProvider.get();
			edocsErrorRecord.start(InternalFeature.EDOCS.name());
		}
	}

	private void onBalanceWidgetSwitchChanged() {
		// The old value is kept so logIfChanged only acts on a real change.
		boolean enabled = userData.balanceWidgetEnabled;
		userData.balanceWidgetEnabled = ViewScope.isChecked();
		logIfChanged(enabled, ViewScope.isChecked());

		// Widget sync runs only while the toggle is enabled, that is while quick balance is on.
		if (balanceWidgetSwitch.toggle.isEnabled()) {
			WidgetRefresher.clearSelection();
			WidgetRefresher.syncWidgetState();
		}
	}

	private static void onVoiceAssistantSwitchChanged(){
		// Goes through the static helper, which persists the value, rebuilds the account list and
		// keeps the scroll position.
		applyVoiceAssistantEnabled(ViewScope.isChecked());
	}

	private void onWearableSwitchChanged() {
		// Reads the toggle directly instead of through ViewScope.
		WearableHelper.setWearableEnabled(userData, wearableSwitch.toggle.isChecked() );
	}

	private void onFaqLinkClicked(URLSpan span) {
		// Logged first, then the FAQ URL from the clicked span is opened through deepLinkHelper.
		Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
				.put(AnalyticsMetaField.SCREEN, "SETTINGS")
				.put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
				.put(AnalyticsMetaField.RESULT_KEY, "BUTTON_VIEW_FAQS"));
		deepLinkHelper.navigateToUrl(span.getURL());
	}

	private static void openLocationSettings(URLSpan span) {
		// The span is ignored. Any link in the warning message opens the system location settings
		// using the platform action string.
		ResourceUtils.getCurrentActivity().startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
	}

	private void performSpanClick(URLSpan span) {
		// Only when accessibility is on does a click on the container or message act as a click on
		// the link. Otherwise only the link span itself responds.
		if (AccessibilityUtils.isAccessibilityEnabled()) {
			span.onClick(visaMlcWarning);
		}
	}

	private void onVisaMlcSwitchChanged() {
		// Unboxing is only reached when the flag was non-null, since the listener is attached only
		// in that case in updateVisibility.
		boolean enabled = featureFlags.shouldEnrollVisaMlc;
		featureFlags.shouldEnrollVisaMlc = ViewScope.isChecked();
		logIfChanged(enabled, ViewScope.isChecked());

		// Shows the loader on the switch; onRefreshData then ties the loader to
		// locationConfirmation.isRefreshing.
		visaMlcSwitch.setLoading(true);
		visaMlcManager.locationConfirmation.setRefreshing(false);
	}

	private void onFeatureFlagChanged() {
		// Unboxes accountsTotalEnabled and compares old and new values the same way as the other
		// flag handlers.
		boolean enabled = featureFlags.accountsTotalEnabled;
		featureFlags.accountsTotalEnabled = ViewScope.isChecked();
		logIfChanged(enabled, ViewScope.isChecked());
	}

    private void onEltenixSwitchChanged(){
        // The current activity is cast to MfmActivity and passed with the switch, so EltenixUtils
        // can update the switch itself.
        EltenixUtils.enableNotifications((MfmActivity) ResourceUtils.getCurrentActivity(), eltenixSwitch);
    }

	@Override
	protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a cancelled agreement screen, is ignored; updateEdocs shows
		// the real status on the next refresh.
		if (requestCode == REQUEST_CODE_EDOCS_ENROLL && resultCode == RESULT_OK) {
			// The Snackbar duration is given in milliseconds here, 30 seconds.
			Snackbar.make(edocsSwitch, R.string.edocsEnrollmentMessage, 30000).show();
		}
	}

	@Override
	protected void onPreCreate2() {
	    // Session-related biometric and login state is reset before the switches are filled from
	    // stored values.
	    biometricManager.disableOnSessionEnd();
	    LoginFlow.resetSessionState();

		refreshSecurityGroup();

		updateOtherSettings();

		// Scrolls to the top only on the first creation, so a recreated screen keeps its scroll
		// position.
		if (isFirstCreate()) {
			scrollView.smoothScrollTo(0, 0);
		}

		// Registered here and unregistered in onStopHook. The two calls must stay paired, because
		// the receiver is a single static instance.
		registerReceiver(providersChangedReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));

        if(EltenixUtils.isEltenixActive()) {
            // The eltenix switch is on only when both the app preference and system notifications
            // allow it. Otherwise the global flag is cleared and the manager disabled, so the
            // switch cannot show on while notifications are blocked.
            if(EltenixUtils.isNotificationPreferenceOn() && NotificationManagerCompat.from(this).areNotificationsEnabled()){
                eltenixSwitch.setCheckedSilently(true);
            }
            else {
                MfmApp.eltenixTurnedOn = false;
                // The manager is fetched from the injector instead of the injected field; both are
                // EltenixManager instances.
                ResourceUtils.injector.getInstance(EltenixManager.class).disable();
                eltenixSwitch.setCheckedSilently(false);
            }
        }
	}

	private void updateOtherSettings() {
		// One service-config flag controls the divider, the group and the screenshot switch
		// together.
		boolean otherSettingsVisible = userData.featureConfig.otherSettingsVisible;
		AndroidUtils.setVisible(otherSettingsDivider, otherSettingsVisible);
		AndroidUtils.setVisible(otherSettingsGroup, otherSettingsVisible);
		AndroidUtils.setVisible(takingScreenshotsSwitch, otherSettingsVisible);
		if (otherSettingsVisible) {
			// Device security forces the switch on and locks it. Example: with deviceSecurity
			// enabled and takingScreenshotsEnabled false, the switch shows checked and disabled.
			// With deviceSecurity off, it shows the stored user value and can be changed.
			takingScreenshotsSwitch.setCheckedSilently(deviceSecurity.getEnabled() || userData.getLastLoggedUser().takingScreenshotsEnabled);
			takingScreenshotsSwitch.toggle.setEnabled(!deviceSecurity.getEnabled());
			// The listener is attached only when the group is visible.
			ViewListeners.setOnCheckedChangeListener(takingScreenshotsSwitch.toggle, () -> onTakeScreenshotsChanged());
		}
	}

	private void onTakeScreenshotsChanged() {
		boolean enabled = userData.getLastLoggedUser().takingScreenshotsEnabled;
		// The value is stored on the last logged user before the change check and the navigation
		// below.
		userData.getLastLoggedUser().takingScreenshotsEnabled = ViewScope.isChecked();
		logIfChanged(enabled, ViewScope.isChecked());

		// Navigates to the settings region again after storing the new value.
		deepLinkHelper.navigateToScreen(UiRegionRegistry.settingsRegion);
	}

	/**
	 * Static, so the same instance is registered and unregistered whatever activity instance runs.
	 * Location provider changes are what it reacts to; the warning shown in onRefreshData depends
	 * on location state through isLocationActive.
	 */
	private static final BroadcastReceiver providersChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
				ActivityContext.scheduleFlush();
			}
		}
	};

	@Override
	protected void onStopHook() {
		// Balances the registerReceiver call in onPreCreate2.
		unregisterReceiver(providersChangedReceiver);
	}

    @Override
    public void onRefreshData() {
	    AndroidUtils.setVisible(personalProfileGroup, isPersonalProfileVisible());

        // Investment accounts feed the quick balance adapter, so the list is rebuilt on refresh
        // while investments are eligible.
        if (featureAccess.isFeatureEligible(InternalFeature.INVESTMENTS.name())) {
            updateQuickBalanceAccounts();
        }

        if (visaMlcManager.isVisaMlcAvailable()) {
            visaMlcSwitch.setLoading(visaMlcManager.locationConfirmation.isRefreshing());
            // The value is true when the warning was hidden before this refresh. The announcement
            // below then fires only on a change from hidden to shown, not on every refresh while
            // it stays visible.
            boolean wasVisible = !AndroidUtils.isVisible(visaMlcWarning);
            // The warning is hidden while a location confirmation is still refreshing, even if
            // location is active.
            AndroidUtils.setVisible(visaMlcWarning, !visaMlcManager.locationConfirmation.isRefreshing() && visaMlcManager.isLocationActive());
            if (wasVisible && AndroidUtils.isVisible(visaMlcWarning)) {
                AccessibilityUtils.announce(visaMlcWarning, getString(R.string.visaMlcWarningAccessibilityMessage));
            }
        }

        updateEdocs();

		refreshVoiceAssistant();
		AndroidUtils.setVisible(changePasswordButton, featureAccess.isFeatureEligible(InternalFeature.CHANGE_PASSWORD.name()));
    }

	private void updateEdocs() {
		// One status read decides visibility, loader and checked state. Example: ERROR hides the
		// switch and shows the error container with its retry button. WRITE_IN_PROGRESS keeps the
		// switch visible with its loader on. ACCEPTED shows it checked.
		AgreementStatus status = edocsAgreementManager.getStatusByFeature(InternalFeature.EDOCS.name());

		AndroidUtils.setVisible(edocsView, isEdocsVisible());
		AndroidUtils.setVisible(edocsSwitch, status != AgreementStatus.ERROR
				&& status != AgreementStatus.OBTAINING_INITIAL_VALUE
				&& status != AgreementStatus.NOT_SUPPORTED);
		AndroidUtils.setVisible(edocsErrorContainer, status == AgreementStatus.ERROR);
		edocsSwitch.setLoading(status == AgreementStatus.READ_AFTER_ERROR_IN_PROGRESS
				|| status == AgreementStatus.WRITE_IN_PROGRESS);
		edocsSwitch.setCheckedSilently(status == AgreementStatus.ACCEPTED);

		// The screen-wide loader follows the unenroll request only. The switch loader above
		// follows the agreement status.
		setLoading(edocsEnrollment != null && edocsEnrollment.isInProgress(), R.string.edocsSwitchOffLoader);

		// A finished unenroll is cleared after its snackbar so the message appears once. A failed
		// one is kept, so its error is shown again on each refresh until a new attempt replaces
		// it.
		if (edocsEnrollment != null) {
			if (edocsEnrollment.isSucceeded()) {
				edocsEnrollment = null;
				Snackbar.make(edocsSwitch, R.string.edocsUnenrollmentMessage, 30000).show();
			} else if (edocsEnrollment.getError() != null) {
				showRequestError(edocsEnrollment, R.string.edocsUnenrollmentError);
			}
		}

		// The retry handler is never cleared here, so once it holds an error that error is
		// reported on each refresh.
		if (edocsErrorRecord != null && edocsErrorRecord.getError() != null) {
			showRequestError(edocsErrorRecord, R.string.settings_edocsSwitchError);
		}
	}

	private void refreshSecurityGroup() {
		// Refreshed on create and after every biometric prompt callback, so the switches follow
		// the profile's stored flags.
		boolean c1 = biometricManager.isSupported();
		UserProfile profile = userData.getLastLoggedUser();
		if (c1) {
			biometricSwitch.setCheckedSilently(profile.fingerprintEnabled);
		}

		AndroidUtils.setVisible(biometricSwitch, c1);
		AndroidUtils.setVisible(securityGroup, isSecurityGroupVisible());
		// The startup switch only makes sense with biometrics on. It is shown only when the device
		// supports them and the last logged user has fingerprintEnabled set.
		AndroidUtils.setVisible(biometricStartupSwitch, c1 && profile.fingerprintEnabled);
		biometricStartupSwitch.toggle.setChecked(profile.requestBiometricOnStartup);
	}

	public static boolean updateSecureFlag() {
		// True when at least one settings section would be visible: profile, security, features,
		// or the other-settings group reported by refreshLayout.
		return isPersonalProfileVisible() || isSecurityGroupVisible() || isFeaturesGroupVisible() || refreshLayout() ;
	}

	private void updateQuickBalanceAccounts() {
		// Reads the toggle's live state, so callers must set the switch before calling. A switch
		// that is off hides the list and skips the adapter work.
		boolean checked = quickBalanceSwitch.toggle.isChecked();
		AndroidUtils.setVisible(quickBalanceAccountsList, checked);

		if (!checked) {
			return;
		}

		// A new adapter is built on every call, so the list always reflects the current account
		// visibility config and investment accounts.
		QuickBalanceConfigAdapter adapter = new QuickBalanceConfigAdapter(appSettings, MfmApp.getServiceConfig().accountVisibility);
		adapter.setInvestmentAccounts(investmentsManager.getAccounts());
		if (InvestmentUtils.isInvestmentsEnabled()) {
			// When investments are enabled but no investment accounts are loaded yet and the
			// loader is stale, the adapter is told to show all accounts.
			adapter.setShowAllAccounts(CollectionUtils.isEmpty(investmentsManager.getAccounts()) && investmentsManager.getAccountsLoader().isStale());
		}
		ViewListeners.setAdapter(quickBalanceAccountsList, new ListAdapterWrapper(adapter));

		// Items are set after the adapter is attached; the filter drops accounts for cross-account
		// transfer only and hidden accounts.
		adapter.setItems(CollectionUtils2.filter(accountRepository.accounts, account -> isQuickBalanceAccount(account)));
	}

	private static boolean isQuickBalanceAccount(Account a) {
		return !a.isForCrossAccountTransferOnly && !a.isHidden;
	}

	private void setBalanceWidgetSwitchEnabled(boolean enabled) {
		// The toggle is unchecked before it is disabled, so it is never left disabled while
		// checked.
		if (!enabled) {
			balanceWidgetSwitch.toggle.setChecked(false);
		}
		balanceWidgetSwitch.toggle.setEnabled(enabled);
	}

	private static boolean isPersonalProfileVisible() {
		return ResourceUtils.injector.getInstance(FeatureSettingsRegistry2.class).isFeatureEligible(InternalFeature.PERSONAL_PROFILE.name());
	}

	private static boolean isSecurityGroupVisible() {
		// The security group appears when either biometrics are supported or password change is
		// eligible.
		return ResourceUtils.injector.getInstance(BiometricFeatureController.class).isSupported()
				|| ResourceUtils.injector.getInstance(FeatureSettingsRegistry2.class).isFeatureEligible(InternalFeature.CHANGE_PASSWORD.name());
	}

	private static boolean isFeaturesGroupVisible() {
		// The features group stays visible if any one of these features is available; all must be
		// off for it to hide.
		return isEdocsVisible()
				|| isVoiceAssistantAvailable()
				|| MfmApp.getServiceConfig().quickBalanceAvailable
				|| ResourceConstants.balanceWidgetEnabled
				|| WearableHelper.isWearableEnabled()
                || EltenixUtils.isEltenixActive()
				|| ResourceUtils.injector.getInstance(LocationPromptManager.class).isVisaMlcAvailable() ;
	}

	private static boolean refreshLayout() {
		return MfmApp.getServiceConfig().otherSettingsVisible;
	}

	private static boolean isEdocsVisible() {
		AgreementStatus status = ResourceUtils.injector.getInstance(AgreementManager.class).getStatusByFeature(InternalFeature.EDOCS.name());
		// Edocs appears once its status is known and supported. ERROR still counts as visible, so
		// the error container can be shown.
		return status != AgreementStatus.NOT_SUPPORTED && status != AgreementStatus.OBTAINING_INITIAL_VALUE;
	}

	private static final Runnable quickBalanceSwitchAction = new Runnable() {
		@Override
		public void run() {
			// Reads the switch state after the user toggled it.
			boolean checked = getSettingsActivity().quickBalanceSwitch.toggle.isChecked();
			if (checked) {
				// Users with password autocomplete turn quick balance on at once. Others must
				// confirm the dialog before anything is stored.
				if (MfmApp.getInstitution().getLastLoggedUser().passwordAutocomplete) {
					applyQuickBalanceChecked(true);
				} else {
					// Quick balance without a stored password needs the user's confirmation first
					MfmApp.showDialog(ResourceUtils.getString(R.string.quickBalanceTextStorePassword)
							, null, () -> onPasswordWarningAccepted(), () -> onPasswordWarningCancelled());
				}
			} else {
				applyQuickBalanceChecked(false);
			}
			// Sent right after the toggle with its raw state, before the user answers any dialog.
			ViewAnalytics.sendEvent(new AnalyticsMetaEvent(EventType.QUICK_BALANCE_ENABLE)
					.put(AnalyticsMetaField.ACTION, "QB_SWITCH")
					.put(AnalyticsMetaField.RESULT_KEY, checked ? "QB_ENABLED" : "QB_DISABLED")
					.put(AnalyticsMetaField.RESULT_ALIAS, MfmUtils.booleanToYesNo(checked)));
		}

		private void onPasswordWarningAccepted() {
			// Re-checks the switch silently so this confirmation does not run the switch action a
			// second time.
			getSettingsActivity().quickBalanceSwitch.setCheckedSilently(true);
			applyQuickBalanceChecked(true);
			ViewAnalytics.sendEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
					.put(AnalyticsMetaField.ACTION, "POPUP_SAVE_PASSWORD_WARNING")
					.put(AnalyticsMetaField.RESULT_KEY, "OK"));
		}

		private static void onPasswordWarningCancelled() {
			// Turns the switch back off silently, so quick balance stays disabled and the action
			// does not run again.
			getSettingsActivity().quickBalanceSwitch.setCheckedSilently(false);
			ViewAnalytics.sendEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
					.put(AnalyticsMetaField.ACTION, "POPUP_SAVE_PASSWORD_WARNING")
					.put(AnalyticsMetaField.RESULT_KEY, "CANCEL"));
		}

		private void applyQuickBalanceChecked(boolean enabled) {
			SettingsActivity activity = getSettingsActivity();
			// Taken before the account list is rebuilt, since showing or hiding it changes the
			// layout height. The position is then restored only when enabling.
			int scrollY = activity.scrollView.getScrollY();
			activity.setQuickBalanceEnabled(enabled);
			activity.updateQuickBalanceAccounts();
			// Keeps the balance widget switch tied to quick balance; turning quick balance off
			// also unchecks the widget.
			activity.setBalanceWidgetSwitchEnabled(enabled);
			if (enabled) {
				activity.scrollView.smoothScrollTo(0, scrollY);
				AccessibilityUtils.announce(activity.quickBalanceSwitch, ResourceUtils.getText(R.string.accessibilityQuickBalanceAccountListShown));
			}
		}
	};

	/**
	 * Disables eltenixManager only when the value really changed. The null-safe comparison allows
	 * boxed or null values.
	 */
	private void logIfChanged(Object o1, Object o2) {
		if (!LangUtils.equalsNullSafe(o1, o2)) {
			eltenixManager.disable();
		}
	}

	private static SettingsActivity getSettingsActivity() {
		// Precondition: the current activity must be a SettingsActivity, or the cast throws
		// ClassCastException.
		return (SettingsActivity) ResourceUtils.getCurrentActivity();
	}

	private void setQuickBalanceEnabled(boolean enabled) {
		appSettings.setQuickBalanceEnabled(enabled);
	}

	private static void applyVoiceAssistantEnabled(boolean enabled) {
		SettingsActivity activity = getSettingsActivity();
		// Set silently so that restoring or applying the state does not call the switch listener
		// again.
		activity.voiceAssistantSwitch.setCheckedSilently(enabled);
		// Saved before the list is rebuilt and restored with a smooth scroll when enabling, as in
		// applyQuickBalanceChecked.
		int scrollY = activity.scrollView.getScrollY();
		activity.setVoiceAssistantEnabled(enabled);
		activity.refreshVoiceAssistant();
		if(enabled) {
			activity.scrollView.smoothScrollTo(0, scrollY);
		}
	}

	private void setVoiceAssistantEnabled(boolean enabled) {
		appSettings.setVoiceEnabled(enabled);
	}

	private void refreshVoiceAssistant() {
		if(!isVoiceAssistantAvailable()) {
			return;
		}
		// The account list needs the switch on and the Google app enabled. Example: switch on with
		// the Google app disabled hides the list and shows the high-level warning with a store
		// link.
		boolean checked = voiceAssistantSwitch.toggle.isChecked();
		boolean googleAppEnabled = checked && AndroidUtils.isAppEnabled("com.google.android.googlequicksearchbox");
		AndroidUtils.setVisible(voiceAssistantAccountsList, googleAppEnabled);
		AndroidUtils.setVisible(voiceAssistantAccountsTitle, googleAppEnabled);
		if(googleAppEnabled) {
			AccountSelectionAdapter adapter = new AccountSelectionAdapter(appSettings, MfmApp.getServiceConfig().accountVisibility);
			ViewListeners.setAdapter(voiceAssistantAccountsList, new ListAdapterWrapper(adapter));
			// Uses the same account filter as quick balance: accounts for cross-account transfer
			// only and hidden accounts are left out.
			adapter.setItems(CollectionUtils2.filter(accountRepository.accounts, account -> isVoiceAssistantAccount(account)));
		}
		// With the switch off, it returns before the warning layout, icon or message are touched.
		if(!checked) {
			return;
		}
		boolean shouldShowVoiceAssistantWarning = shouldShowVoiceAssistantWarning();
		AndroidUtils.setVisible(voiceAssistantWarningLayout, checked && shouldShowVoiceAssistantWarning);
		if(!AndroidUtils.isAppEnabled("com.google.android.googlequicksearchbox")) {
			voiceAssistantWarningIcon.setColorFilter(ResourceUtils.getColor(R.color.voiceAssistantHighWarningIconTintColor));
			voiceAssistantWarningMessage.setText(AndroidUtils.fromHtml(ResourceUtils.getString(R.string.settingsVoiceAssistantGoogleAppMessage)));
			AndroidUtils.setLinkClickHandlerWithUnderline(voiceAssistantWarningMessage, SettingsActivity::showGoogleAppMissingMessage, false);
		}
		else {
			// Example: Google app enabled, biometrics supported and fingerprint off shows the
			// low-level warning naming the biometric feature. With fingerprint on, the text is
			// still set but shouldShowVoiceAssistantWarning keeps the layout hidden.
			if(biometricManager.isSupported()) {
				voiceAssistantWarningIcon.setColorFilter(ResourceUtils.getColor(R.color.voiceAssistantLowWarningIconTintColor));
				voiceAssistantWarningMessage.setText(MfmApp.formatString(
					ResourceUtils.getString(R.string.settingsVoiceAssistantBiometricsMessage), "biometricsFeature",
					ResourceUtils.getString(MfmApp.getServiceConfig().biometricTitleEnabled.booleanValue() ? R.string.settingsBiometricTitle : R.string.settingsFingerprintTitle)));
			}
		}
	}

	private static boolean isVoiceAssistantAccount(Account account) {
		return !account.isForCrossAccountTransferOnly && !account.isHidden;
	}

	private static void showGoogleAppMissingMessage(URLSpan span) {
		// The span is ignored; it opens the Google app's store page, or shows the given message
		// when no store can be opened.
		MfmUtils.openMarketPage("com.google.android.googlequicksearchbox", ResourceUtils.getText(R.string.runApplicationNoMarketMessage));
	}

	private boolean shouldShowVoiceAssistantWarning(){
		// True when the Google app is not enabled, or when biometrics are supported but the last
		// logged user has not turned them on.
		return !AndroidUtils.isAppEnabled("com.google.android.googlequicksearchbox") || (biometricManager.isSupported() && !userData.getLastLoggedUser().fingerprintEnabled);
	}

	private static boolean isVoiceAssistantAvailable() {
		// Both the build constant and the service config must allow the voice assistant.
		return ResourceConstants.voiceAssistantEnabled && MfmApp.getServiceConfig().voiceAssistantSupported;
	}
}
