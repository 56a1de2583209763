/*
 * Decides which features the signed-in member can use and loads deferred feature settings in the
 * background. loadDeferredSettings marks each qualifying entry LOADING in loadingStatuses, then a
 * dedicated thread runs one task per entry on a four-thread pool. Each task calls enableFeature,
 * which loads the settings and posts applyFeatureChange to the main thread, and then records
 * success or failure. When every task has ended, failed features are disabled and, if they have
 * menu items, named in a toast. The query methods combine registry eligibility with per-feature
 * device checks and per-region settings.
 */
package com.cylavel.mfm;

import android.bluetooth.BluetoothAdapter;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.RdcSupport;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.drawer.BaseDrawer;
import com.cylavel.mfm.investments.InvestmentsService;
import com.cylavel.mfm.settings.SettingsActivity;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.user_settings.UserSettingsService;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.user_settings.json.MenuItem;
import com.cylavel.mfm.visamlc.LocationPromptManager;
import com.cylavel.mfm.wear.WearableHelper;
import com.cylavel.mfm.card_controls.CardControlService;
import com.cylavel.mfm.video_chat.presentation.view.media.VideoChatUtils;
import com.cylavel.mfm.live_chat.presentation.util.LiveChatTextHelper;
import com.cylavel.mfm.ondot_cardhub.CardhubConfigs;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.inject.Inject;

@MemberScoped
public class EligibilityManager
{
	private static final Logger2 log = Logger2.LogFactory.getLogger();
	private static final int THREAD_POOL_SIZE = 4;

	/**
	 * Status kept per entry in loadingStatuses: LOADING from when loadDeferredSettings selects the
	 * entry until its task ends with one of the other two.
	 */
	public enum DeferredSettingsLoadingStatus
	{
		LOADING,
		STATUS_LOAD_SUCCESSFULLY,
		STATUS_LOAD_FAILED
	}

	@Inject
	private AuthComponent accessChecker;
	@Inject
	private UserSettingsService userSettingsStore;
	@Inject
	private FeatureSettingsRegistry2 settingsRepository;
	@Inject
	private MemberState loanTransferState;
	@Inject
	private AccountPreferences appState;
	@Inject
	private InstitutionSettings profileHolder;
	@Inject
	private NotificationManager2 sessionState;
	@Inject
	private LocationPromptManager visaMlcController;
	@Inject
	private InvestmentsService investmentsProvider;

	/**
	 * Thread pool for concurrent loading of feature binding entries.
	 */
	private ThreadPoolExecutor executor = new BoundedExecutor();

	/**
	 * Keys - binding entries names, values - statuses.
	 */
	private final ConcurrentMap<String, DeferredSettingsLoadingStatus> loadingStatuses = new ConcurrentHashMap<String, DeferredSettingsLoadingStatus>(20);

	@Inject
	private EligibilityManager()
	{
	}

	/**
	 * Loads bindable feature entries concurrently.
	 *
	 * @param ignoreId A deferred feature id which should not be loaded.
	 */
	public void loadDeferredSettings(@Nullable String ignoreId)
	{
		Collection<Callable<String>> tasks = new ArrayList<Callable<String>>();
		Collection<String> ids = new ArrayList<String>();
		// Only entries needing an extra request are selected, and ignoreId is matched
		// case-insensitively; a null ignoreId matches only a null id.
		for(FeatureSettings setting : settingsRepository.featureSettings)
		{
			if(!setting.needsAdditionalRequest || StringUtils.equalsIgnoreCase(setting.id, ignoreId))
				continue;

			// Marking LOADING before any task exists means getLoadingStatus already reports
			// LOADING when this method returns.
			loadingStatuses.put(setting.id, DeferredSettingsLoadingStatus.LOADING);
			ids.add(setting.id);
		}

		// Only the entries marked in this call are loaded, so this returns when none qualified.
		if(ids.isEmpty())
			return;

		// Tasks are built only from this call's entries, so earlier successes and failures are
		// not loaded again.
		for(final Map.Entry<String, DeferredSettingsLoadingStatus> entry : loadingStatuses.entrySet())
		{
			if(!ids.contains(entry.getKey()))
				continue;
			tasks.add(new Callable<String>()
			{
				@Override
				public String call() throws Exception
				{
					return loadSettingsEntry(entry);
				}
			});
		}

		// invokeAll blocks, so it runs on a dedicated thread rather than the caller's or a pool
		// thread, leaving all four pool threads to the tasks.
		new Thread(() -> loadAndReportFailures(tasks)).start();
	}

	/**
	 * Runs on a pool thread. Success means only that enableFeature returned: the settings load ran
	 * here, but applyFeatureChange runs later on the main thread, so its errors are not recorded.
	 * Any Throwable, Errors included, marks the key failed and is logged, not rethrown.
	 */
	private String loadSettingsEntry(Map.Entry<String, DeferredSettingsLoadingStatus> entry)
	{
		String key = entry.getKey();
		try
		{
			enableFeature(key);
			loadingStatuses.put(key, DeferredSettingsLoadingStatus.STATUS_LOAD_SUCCESSFULLY);
		}
		catch(Throwable e)
		{
			loadingStatuses.put(key, DeferredSettingsLoadingStatus.STATUS_LOAD_FAILED);
			log.d(e);
		}

		return key;
	}

	/**
	 * Runs on the thread started by loadDeferredSettings; invokeAll returns only after every task
	 * has finished. On interruption the whole status map is cleared, so getLoadingStatus returns
	 * null for every id, and the exception is thrown on this thread without any report.
	 */
	private void loadAndReportFailures(Collection<Callable<String>> tasks)
	{
		try
		{
			executor.invokeAll(tasks);
		}
		catch(InterruptedException e)
		{
			log.e(e);
			loadingStatuses.clear();
			throw new IllegalStateException(e);
		}

		// The scan covers the whole map, so an entry still marked failed from an earlier call is
		// reported with this call's failures.
		final Collection<String> failed = collectFailedKeys(loadingStatuses);
		if(CollectionUtils2.isNotEmpty(failed))
			AndroidUtils.runOnMainThread(() -> reportFailures(failed));
	}

	private void reportFailures(Collection<String> failed)
	{
		notifyFailedFeatures(failed);
	}

	/**
	 * Returns an empty list when nothing failed; the order follows the map's iteration.
	 */
	protected static Collection<String> collectFailedKeys(Map<String, DeferredSettingsLoadingStatus> loadingStatuses)
	{
		Collection<String> cachedFailedKeys = new ArrayList<String>();
		for(Map.Entry<String, DeferredSettingsLoadingStatus> entry : loadingStatuses.entrySet())
		{
			if(entry.getValue() == DeferredSettingsLoadingStatus.STATUS_LOAD_FAILED)
				cachedFailedKeys.add(entry.getKey());
		}

		return cachedFailedKeys;
	}

	/**
	 * Runs on the main thread. Every failed feature is disabled, but only those with a menu item
	 * add a label; if none has one, the features are still disabled and no toast is shown.
	 */
	private void notifyFailedFeatures(Collection<String> failed)
	{
		StringBuilder namesBuilder = new StringBuilder();
		for(String failedKey : failed)
		{
			settingsRepository.disableFeature(failedKey);
			MenuItem mi = settingsRepository.findMenuItem(failedKey);
			if(mi != null)
			{
				namesBuilder.append(", ").append(mi.label);
			}
		}
		if(namesBuilder.length() > 0)
		{
			// Labels Pay and Bills build ", Pay, Bills", which becomes "Pay, Bills".
			namesBuilder.delete(0, 2); //skip first comma
			ActivityContext.runWhenReady(() -> showFailedFeaturesDialog(failed, namesBuilder));
		}
	}

	/**
	 * The plural form follows the number of failed features, which can exceed the number of labels
	 * shown; the joined labels fill the ${items} variable. The toast appears only while
	 * accessChecker reports this instance in scope.
	 */
	private void showFailedFeaturesDialog(Collection<String> failed, StringBuilder namesBuilder)
	{
		if(accessChecker.isInScope(this))
			AndroidUtils.showToast(StrSubstitutor.replace(ResourceUtils.getQuantityString(R.plurals.msgEligibilityCheckFailed, failed.size()),
					ImmutableMap.of("items", namesBuilder.toString())));
	}

	/**
	 * Enables a feature in the user settings and then applies required modifications in the UI and runtime.
	 */
	public void enableFeature(final String featureName)
	{
		// The settings load runs on the calling thread; if it throws, the UI work is never posted
		// and loadSettingsEntry records the failure.
		userSettingsStore.loadDeferredSettings(featureName);
		AndroidUtils.postToMainThread(() -> applyFeatureChange(featureName));
	}

	/**
	 * Eligible features get feature-specific side effects, then post-login processing when they
	 * have a target or popup. Activities are rebuilt afterwards, except for MEMBERSHIP_PLAN, which
	 * only notifies the drawer, and only while in scope and when the feature shows menu items or
	 * is eligible, so an ineligible feature with menu items still triggers a rebuild.
	 */
	private void applyFeatureChange(String featureName)
	{
		boolean refresh = true;
		if(settingsRepository.isFeatureEligible(featureName))
		{
			InternalFeature f = InternalFeature.getFeatureByNameOrNull(featureName);
			if(InternalFeature.LOAN_TRANSFER == f)
			{
				loanTransferState.isEnrolled = true;
				if(appState.showLendingDialog)
				{
					sessionState.showLoanTransferPrompt();
				}
			}
			else if(InternalFeature.VISA_MLC == f)
			{
				visaMlcController.locationConfirmation.start(true);
			}
			else if(InternalFeature.MEMBERSHIP_PLAN == f)
			{
				BaseDrawer.notifyFeatureChanged(InternalFeature.MEMBERSHIP_PLAN);
				refresh = false;
			}
			else if(InternalFeature.INVESTMENTS == f)
			{
				investmentsProvider.getAccountsLoader().load();
			}

			if(settingsRepository.hasPostLoginTarget(featureName) || settingsRepository.hasPostEnterPopup(featureName))
			{
				FeatureSettings featureSettings = settingsRepository.getFeatureSettings(featureName);
				sessionState.processFeature(featureSettings);
			}
		}
		if(refresh && accessChecker.isInScope(this) && (hasMenuItems(featureName) || settingsRepository.isFeatureEligible(featureName)))
		{
			BaseDrawer.refreshAllActivities(); // Reconstruct UI.
			ActivityContext.scheduleFlush();
		}
	}

	/**
	 * Returns true if the feature is supported and passes the platform check. Otherwise returns false.
	 */
	public boolean isFeatureEnabled(String featureName)
	{
		return isFeatureSupported(featureName)
				&& passesPlatformCheck(featureName);
	}

	public boolean isFeatureSupported(String featureName)
	{
		return settingsRepository.isFeatureEligible(featureName);
	}

	/**
	 * Checks if a particular feature has passed the platform specific checking, e.g. checks if the device has hardware support for the feature or other related conditions.
	 */
	public boolean passesPlatformCheck(String featureName)
	{
		// Names that map to no InternalFeature pass, as do features with no case below.
		InternalFeature f = InternalFeature.getFeatureByNameOrNull(featureName);
		if(f == null)
		{
			return true;
		}

		switch(f)
		{
			case RDC:
				return RdcSupport.isSupported();
			case GLASS:
				return hasBluetooth();
			case WEARABLE:
				return WearableHelper.isWearableEnabled();
			case ACCOUNT_SELECTOR:
				return hasMultipleAccounts();
			case SETTINGS:
				return SettingsActivity.updateSecureFlag();
			case VIDEO_CHAT:
				return VideoChatUtils.isEnabled();
			case LIVE_CHAT:
				return LiveChatTextHelper.isLiveChatEnabled();
			case NUANCE_MESSAGING:
				return NuanceMessagingManager.isNuanceAvailable();
			case ONDOT_CARDHUB:
				return CardhubConfigs.isAvailable();
			default:
				return true;
		}
	}

	static boolean hasBluetooth()
	{
		// getDefaultAdapter returns null on devices without Bluetooth.
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	static boolean hasMultipleAccounts()
	{
		// The accounts store is fetched from the injector on each call; one account or none fails
		// the check.
		return ResourceUtils.injector.getInstance(AccountsStore.class).accounts.size() > 1;
	}

	/**
	 * Returns true if the feature has one or more menu items.
	 */
	public boolean hasMenuItems(String featureName)
	{
		FeatureSettings settings = settingsRepository.getFeatureSettings(featureName);
		// A feature with no settings counts as having no menu items.
		return settings != null && settings.showMenuItems;
	}

	public boolean isUiRegionEnabled(String regionName)
	{
		// The region name is reduced to a screen name before lookup; each listed region has its
		// own gate and every other region is enabled.
		UiRegion r = UiRegion.findInternal(BranchLocator.extractScreenName(regionName));
		if(UiRegionRegistry.cardControlsTabsRegion == r)
			return ResourceUtils.injector.getInstance(CardControlService.class).isActivationAvailable();
		else if(UiRegionRegistry.loanTransferTabsRegion == r)
			return profileHolder.settings.loanTransfer.tabsEnabled;
		else if(UiRegionRegistry.messagesRegion == r)
			return profileHolder.settings.messagesEnabled;
		else if(UiRegionRegistry.billpayTabsRegion == r)
		{
			FeatureSettings billPay = settingsRepository.getFeatureSettings(InternalFeature.BILLPAY.name());
			// Bill pay tabs need bill pay settings that allow creating a payee; missing settings
			// disable them.
			return billPay != null && billPay.billPaySettings != null && billPay.billPaySettings.canCreatePayee;
		}
		else if(UiRegionRegistry.settingsRegion == r)
			return SettingsActivity.updateSecureFlag();
		else
			return true;
	}

	public DeferredSettingsLoadingStatus getLoadingStatus(String id)
	{
		// Null for ids never selected by loadDeferredSettings, or after an interrupted load
		// cleared the map.
		return loadingStatuses.get(id);
	}

	/**
	 * Limits the number of running threads up to provided value.
	 */
	private static class BoundedExecutor extends ThreadPoolExecutor
	{
		/**
		 * Core and maximum size are both four, and the unbounded queue makes extra tasks wait
		 * instead of starting threads or being rejected.
		 */
		public BoundedExecutor()
		{
			super(THREAD_POOL_SIZE, THREAD_POOL_SIZE, Long.MAX_VALUE, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), AndroidUtils.priorityThreadFactory);
			allowCoreThreadTimeOut(true);
		}
	}
}
