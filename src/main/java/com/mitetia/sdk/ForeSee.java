package com.mitetia.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mitetia.sdk.common.SdkContext;
import com.mitetia.sdk.common.SdkLogger;
import com.mitetia.sdk.common.SdkLogger.LogLevel;
import com.mitetia.sdk.common.analytics.SdkFacade;
import com.mitetia.sdk.common.crash.CrashHandler;
import com.mitetia.sdk.common.environment.BaseEnvironment.EnvironmentKey;
import com.mitetia.sdk.common.h.ExecutorProvider;
import com.mitetia.sdk.common.payload.TypedEvent;
import com.mitetia.sdk.common.configuration.Configuration;
import com.mitetia.sdk.common.configuration.ConfigurationLoader;
import com.mitetia.sdk.common.configuration.ConfigurationStub;
import com.mitetia.sdk.common.configuration.ContactType;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.constants.SdkConstants;
import com.mitetia.sdk.common.environment.Environment;
import com.mitetia.sdk.common.product.ForeSeeProduct;
import com.mitetia.sdk.common.utils.Util;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;
import com.mitetia.sdk.cxMeasure.tracker.listeners.BaseInviteListener;
import com.mitetia.sdk.internal.ForeSeeFacade;
import com.mitetia.sdk.internal.ForeSeeFacadeStub;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * The primary entry point of the SDK.
 */
public class ForeSee extends ForeSeeBase {
	
	/**
	 * An interface that can be used to receive callbacks when the SDK is ready to use
	 */
	public interface ForeSeeSDKConfigurationListener {

		/**
		 * The callback to indicate that the SDK has been successfully initialized
		 * <p>
		 * This callback is triggered on the main/UI thread
		 */
		void onSDKReady();

		/**
		 * The callback to indicate that the SDK has failed to initialize
		 * <p>
		 * This callback is triggered on the main/UI thread
		 */
		void onFailedInitializingSDK();
	}

	private static ForeSeeSDKConfigurationListener configurationLoaderListener;

	protected static ForeSeeFacade instance;

	protected static boolean productsPrepared;

	private static boolean skipPoolingCheckFlag;

	/**
	 * This method is no longer required to be called. performing this operation will show a warning message.
	 */
	public static void activityStarted(Activity activity) {

		showLifecycleWarning();

	}

	/**
	 * This method is no longer required to be called. performing this operation will show a warning message.
	 */
	public static void activityResumed(Activity activity) {
		
		showLifecycleWarning();

	}

	/**
	 * This method is no longer required to be called. performing this operation will show a warning message.
	 */
	public static void activityPaused(Activity activity) {
		
		showLifecycleWarning();

	}

	/**
	 * This method checks to see if the current user is eligible for a survey.
	 */
	public static void checkIfEligibleForSurvey() {

		ForeSeeCxMeasure.checkIfEligibleForSurvey();

	}

	/**
	 * Sets the listener that will receive invite callbacks.
	 * @param listener Listener receiving said callbacks
	 */
	public static void setInviteListener(BaseInviteListener listener) {

		ForeSeeCxMeasure.setInviteListener(listener);

	}
	
	/**
	 * Runs on the executor thread after a config load attempt, and the thread is renamed for
	 * diagnostics. The order matters here. updateConfig must run first, because the started check
	 * used below depends on the result. Queued CPP calls are submitted only after the config is
	 * live, since each queued runnable dereferences config.
	 */
	static void completeInitialization(Application application, Configuration config) {
		Thread.currentThread().setName("ForeSee sequential tasks");
		
		updateConfig(application, config);
		SdkLogger.logMessage(LogLevel.INFO, LogTags.SDK_COMMON, String.format(Locale.CANADA, "Loaded configuration and state for ForeSee SDK v%s", instance.getVersion()));
		// The listener is read when the runnable is posted, not when it runs. A later start call
		// that replaces the listener therefore does not redirect this callback.
		final ForeSeeSDKConfigurationListener listener = configurationLoaderListener;
		if (listener != null) {
			// Listener callbacks are delivered on the main thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// The started state is checked again on the main thread instead of being
					// captured here. This way the callback reflects the state at delivery time.
					if (ForeSeeBase.isForeSeeStarted()) {
						listener.onSDKReady();
					} else {
						listener.onFailedInitializingSDK();
					}
				}
			});
		}
		// The crash handler is installed only on success. On failure the queued calls are dropped
		// so they never run against a stub or a null config.
		if (isForeSeeStarted()) {
			Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());

			submitUnsubmittedRunnableQueue();
		} else {
			clearUnsubmittedRunnableQueue();
		}
	}
	
	/**
	 * Notifies that the Invite shown by the app should be accepted.
	 */
	public static void customInviteAccepted() {
		
		ForeSeeCxMeasure.customInviteAccepted();
		
	}
	
	/**
	 * Notifies that the Invite shown by the app should be declined.
	 */
	public static void customInviteDeclined() {
		
		ForeSeeCxMeasure.customInviteDeclined();
		
	}
	
	/**
	 * Replaces the current configuration with the one parsed from the supplied JSON.
	 * If the SDK has not been started, nothing is done and <code>null</code> is returned.
	 * If the JSON is malformed, the previous configuration is kept.
	 * @param config The JSON configuration to supply to the SDK
	 * @return the configuration in use after this call
	 */
	public static Configuration updateConfig(Application application, String config) {
		// Runtime config changes are refused until start has finished. Before that, this returns
		// null rather than the stub.
		if (!isForeSeeStarted()) {
			return null;
		}

		try {
			Configuration configuration = ConfigurationLoader.getInstance().loadFromJSON(config);

			return updateConfig(application, configuration);
		} catch (JsonSyntaxException e) {
			SdkLogger.logMessage(LogLevel.ERROR, LogTags.CONFIG, "Malformed JSON supplied. Reverting to previous configuration.");
		}
		// Reached only when the JSON fails to parse. The current configuration stays untouched.
		return getSDKConfiguration();
	}

	/**
	 * Reload the SDK using the local configuration file.
	 *
	 * <p>If the local configuration file cannot be loaded, the previous configuration is kept.</p>
	 * @param application the host's Application
	 * @return the {@link com.mitetia.sdk.common.configuration.Configuration Configuration} object in use after this call,
	 * or <code>null</code> if the SDK has not been started
	 */
	public static Configuration useLocalConfig(Application application){
		if (!isForeSeeStarted()) {
			return null;
		}

		Configuration configuration = ConfigurationLoader.getInstance().loadFromConfigFile(application);

		// The loader signals failure with null, so the current configuration is kept.
		if (configuration == null) {
			SdkLogger.logMessage(LogLevel.ERROR, LogTags.CONFIG, "Unable to load local configuration file. Reverting to previous configuration.");

			return getSDKConfiguration();
		}

		return updateConfig(application, configuration);
	}
	
	/**
	 * Swaps in a loaded configuration and hands it to every product. A null config changes nothing
	 * and just returns the current configuration.
	 */
	private static Configuration updateConfig(Application application, Configuration config) {
		if (config != null) {
			// The first real configuration replaces the stub made in prepare. The flags the host
			// set before start, which prepare copied onto the stub, are forced onto the new
			// config. On this first swap the tracking context is also started, so it starts once
			// per prepare and not on later reloads.
			if (ForeSee.config instanceof ConfigurationStub) {
				config.setSkipPooling(ForeSee.config.shouldSkipPoolingCheck());
				config.setDebugLoggingEnabled(ForeSee.config.isDebugLoggingEnabled());
				config.setPerfLoggingEnabled(ForeSee.config.isPerfLoggingEnabled());

				TrackingContext.start(application);
			} else {
				// On later reloads a flag carries over only when the new config leaves it unset
				// (null). A value set explicitly in the new JSON wins over the old one.
				if (ForeSee.config.shouldSkipPoolingCheck() != null && config.shouldSkipPoolingCheck() == null) {
					config.setSkipPooling(ForeSee.config.shouldSkipPoolingCheck());
				}
				if (ForeSee.config.isDebugLoggingEnabled() != null && config.isDebugLoggingEnabled() == null) {
					config.setDebugLoggingEnabled(ForeSee.config.isDebugLoggingEnabled());
				}
				if (ForeSee.config.isPerfLoggingEnabled() != null && config.isPerfLoggingEnabled() == null) {
					config.setPerfLoggingEnabled(ForeSee.config.isPerfLoggingEnabled());
				}
			}

			// The old config is kept so each product can compare old against new in
			// completeProductInitialization.
			IConfiguration oldConfig = ForeSee.config;
			ForeSee.config = config;
			// The shared context must point at the new config before the products run, because
			// they may read it through SdkContext. Persisted CPPs are then loaded into the new
			// object, so values stored earlier survive the swap.
			SdkContext.getInstance().setConfiguration(ForeSee.config);
			ForeSee.config.loadPersistedCPPs();
			for (ForeSeeProduct product : productList) {
				ForeSeeBase productInstance = (ForeSeeBase) product;

				productInstance.completeProductInitialization(application, oldConfig, config);
				productInstance.logFeatures(application, config);
			}
		}
		return getSDKConfiguration();
	}
	
	/**
	 * Return a map of all custom post page variables (CPPs).
	 * @return A map of string key/value pairs where the key is the name of the CPP added, and value is the value.
	 */
	public static Map<String, String> getAllCPPs() {

		return ForeSeeCxMeasure.getAllCPPs();

	}
	
	/**
	 * @deprecated Use {@link #getContactDetails(ContactType contactType) getContactDetails(contactType)} or {@link #getAllContactDetails() getAllContactDetails}.
	 * Returns associated contact details.
	 * @return The contact details associated with the customer.
	 */
	@Deprecated
	public static String getContactDetails() {
		SdkLogger.logMessage(LogLevel.WARN, LogTags.CONFIG, "getContactDetails() is now deprecated. Please call getContactDetails(contactType) or getAllContactDetails() instead.");

		return ForeSeeCxMeasure.getContactDetails();

	}

	/**
	 * Returns the contact details associated with the given contact type.
	 * @param contactType The {@link com.mitetia.sdk.common.configuration.ContactType ContactType} to look up.
	 * @return The contact details of that type.
	 */
	public static String getContactDetails(ContactType contactType) {

		return ForeSeeCxMeasure.getContactDetails(contactType);

	}

	/**
	 * Return a comma-separated list of all contact details in a map.
	 * <p>
	 * @return A ContactType/String(comma-separated list) map with all the contact details.
	 */
	public static Map<ContactType, String> getAllContactDetails() {

		return ForeSeeCxMeasure.getAllContactDetails();

	}

	/**
	 * String representation of the SDK version.
	 * @return SDK version string
	 */
	public static String getVersion() {
		return Environment.getAsString(EnvironmentKey.FORESEE_SDK_VERSION);
	}
	
	/**
	 * Check if the logging is enabled.
	 * @return true if debug logging has been enabled
	 */
	public static boolean isDebugLogEnabled() {
		return SdkContext.getInstance().isEnabled();
	}
	
	/**
	 * Return a value for the specified CPP key name.
	 * @param key The CPP key.
	 * @return The matching value.
	 */
	public static String getCPPValue(String key) {

		return ForeSeeCxMeasure.getCPPValue(key);

	}
	
	@Override
	protected void completeProductInitialization(Application application, IConfiguration oldConfig, IConfiguration newConfig) {
		SdkLogger.logMessage(LogLevel.INFO, LogTags.SDK_COMMON, "ForeSee.completeProductInitialization - empty method. We shouldn't be here.");
	}
	
	/**
	 * Returns the users preferred contact type.
	 * @return The preferred {@link com.mitetia.sdk.common.configuration.ContactType ContactType}.
	 * @see com.mitetia.sdk.common.configuration.ContactType
	 */
	public static ContactType getPreferredContactType() {

		return ForeSeeCxMeasure.getPreferredContactType();

	}
	
	/**
	 * Increments the page view count.
	 */
	public static void incrementPageViews() {

		ForeSeeCxMeasure.incrementPageViews();

	}
	
	/**
	 * Increments the significant event count for the provided key.
	 * @param key The identifier for the event type
	 */
	public static void incrementSignificantEventCountWithKey(final String key) {

		submitRunnableOrAddToQueueIfSdkNotStarted(new Runnable() {
			@Override
			public void run() {
				ForeSeeCxMeasure.incrementSignificantEventCountWithKey(key);
			}
		});

	}
	
	@Override
	protected void initStubInstance() {
		SdkLogger.logMessage(LogLevel.INFO, LogTags.SDK_COMMON, "ForeSee.initStubInstance - empty method. We shouldn't be here.");
	}
	
	@Override
	protected void logFeatures(Application application, IConfiguration config) {
		SdkLogger.logMessage(LogLevel.INFO, LogTags.SDK_COMMON, "ForeSee.logFeatures - empty method. We shouldn't be here.");
	}
	
	/**
	 * This method no longer has any effect.
	 */
	public static void registerFragmentView(View view){
		
	}
	
	/**
	 * Change the enabled state of debug logging output from the SDK.
	 * @param enabled true to enable debug logging
	 */
	public static void setDebugLogEnabled(boolean enabled) {
		
		SdkContext.getInstance().setEnabled(enabled);
		// Before prepare, config is null, and only the context flag is set. prepare later copies
		// that flag onto the stub.
		if(config != null){
			config.setDebugLoggingEnabled(enabled);
		}
	}
	
	/**
	 * A method to set the user's preferred contact type.
	 * @param contactType One of the {@link com.mitetia.sdk.common.configuration.ContactType ContactTypes} supported by the SDK.
	 */
	public static void setPreferredContactType(ContactType contactType){

		ForeSeeCxMeasure.setPreferredContactType(contactType);

	}
	
	/**
	 * This method allows the developer to set the value of the specified CPP from an array of values.
	 * @param key The CPP key.
	 * @param values The values to set for the CPP.
	 */
	public static void setCPPValueFromArray(final String key, final String[] values){
		submitRunnableOrAddToQueueIfSdkNotStarted(new Runnable() {
			@Override
			public void run() {
			config.setCPPValueFromArray(key, values, true);
				SdkFacade.reportClientError(new TypedEvent(TypedEvent.SdkEventType.CustomCPPSetFromArray));
			}
		});
	}
	
	/**
	 * This method allows the developer to append a value to the specified CPP.
	 * @param key The CPP key.
	 * @param value The value to append to the matching CPP if found.
	 */
	public static void appendCPPValue(final String key, final String value) {
		submitRunnableOrAddToQueueIfSdkNotStarted(new Runnable() {
			@Override
			public void run() {
				config.appendCPPValue(key, value, true);
				SdkFacade.reportClientError(new TypedEvent(TypedEvent.SdkEventType.CustomCPPAppended));
			}
		});
	}
	
	/**
	 * Associate the provided contact details with this customer. Separate multiple values with commas.
	 * @param contactType The {@link com.mitetia.sdk.common.configuration.ContactType ContactType} of the supplied value.
	 * @param contactName A comma-separated list of contact details corresponding to the supplied {@link com.mitetia.sdk.common.configuration.ContactType ContactType}.
	 *
	 */
	public static void setContactDetails(ContactType contactType, String contactName) {

		ForeSeeCxMeasure.setContactDetails(contactType, contactName);

	}
	
	/**
	 * Associate the provided phone numbers or
	 * email addresses with this customer. Separate multiple phone numbers or email addresses with commas.
	 * <p>
	 * @deprecated Use {@link #setContactDetails(com.mitetia.sdk.common.configuration.ContactType contactType, String contactName) setContactDetails(contactType, contactName)} instead.
	 * @param contact A comma-separated list of contact details.
	 */
	@Deprecated
	public static void setContactDetails(final String contact) {

		ForeSeeCxMeasure.setContactDetails(contact);

	}
	
	/**
	 * Adds or updates the CPP that matches the <code>key</code> and sets it to <code>value</code>. Note that
	 * if a CPP with the specified <code>key</code> already exists, the currently set value will be overwritten with the
	 * <code>value</code> specified.
	 * @param key The key associated with this CPP.
	 * @param value The string value associated with this CPP key.
	 */
	public static void addCPPValue(final String key, final String value) {
		submitRunnableOrAddToQueueIfSdkNotStarted(new Runnable() {
			@Override
			public void run() {
				config.addCpp(key, value, true);
			}
		});
	}

	/**
	 * Removes the CPP that matches the <code>key</code>
	 * @param key The key of the CPP to be removed
	 */
	public static void removeCPPValue(final String key) {
		submitRunnableOrAddToQueueIfSdkNotStarted(new Runnable() {
			@Override
			public void run() {
				config.removeCpp(key);
			}
		});
	}
	
	/**
	 * productsPrepared caches only success. After a failure, the next start call runs addProducts
	 * and prepare again.
	 */
	static boolean prepareAllProductsIfNecessary(Application application) {
		if (!productsPrepared) {
			addProducts();

			productsPrepared = prepare(application);
		}

		return productsPrepared;
	}
	
	@Override
	protected boolean prepareProduct(Application application, IConfiguration config) {
		SdkLogger.logMessage(LogLevel.INFO, LogTags.SDK_COMMON, "ForeSee.prepareProduct - empty method. We shouldn't be here.");
		return false;
	}
	
	/**
	 * Builds the pre-start state: a stub config holding the flags set before start. It also builds
	 * the facade, once per process, chosen by API level. Returns false if a required class is
	 * missing or any product fails to prepare.
	 */
	protected static boolean prepare(Application application) {
		if (!proguardSanityCheck()) {
			return false;
		}

		boolean initialized = false;

		// The stub is installed before the null check on application. Flags set through
		// setSkipPoolingCheck or setDebugLogEnabled before start are copied onto it here, and
		// updateConfig later carries them to the real config.
		ConfigurationStub stubConfig = new ConfigurationStub();
		config = stubConfig;

		SdkContext.getInstance().setConfiguration(config);
		config.setSkipPooling(skipPoolingCheckFlag);
		config.setDebugLoggingEnabled(SdkContext.getInstance().isEnabled());
		if (config.isPerfLoggingEnabled() == null) {
			config.setPerfLoggingEnabled(false);
		}

		// This is thrown after the stub is installed, so a null application still leaves config
		// set to the stub.
		if (application == null) {
			throw new IllegalArgumentException();
		}
		
		SdkContext.getInstance().setApplication(application);

		// The facade is built only once. On a second prepare with instance already set,
		// initialized stays false, so prepare returns false. This happens for example after
		// disable resets productsPrepared, if instance is not cleared.
		if (instance == null) {
			// Below the minimum API level, a stub facade is used and prepare returns false. That
			// means the start methods return early, and the listener is never called.
			if (Build.VERSION.SDK_INT < SdkConstants.MIN_SUPPORTED_API_LEVEL) {
				SdkLogger.logMessage(LogLevel.ERROR, LogTags.SDK_LIB, "Not initializing ForeSee SDK; Android API level " + Build.VERSION.SDK_INT + " is not supported");

				instance = new ForeSeeFacadeStub();
				for (ForeSeeProduct product : productList) {
					((ForeSeeBase) product).initStubInstance();
				}
			} else {
				initialized = true;

				for (ForeSeeProduct product : productList) {
					// All products must prepare successfully. The &= still runs every product even
					// after one fails.
					initialized &= ((ForeSeeBase) product).prepareProduct(application, stubConfig);
				}
				
				SdkFacade.initialize(application);
				instance = new ForeSeeFacade(application);
				// Lifecycle callbacks are registered here, which is why the public activity* hooks
				// only log a warning.
				application.registerActivityLifecycleCallbacks(new ForeSeeLifecycleCallbacks());
			}
		}
		// The current locale is recorded on every prepare, including runs where the facade already
		// existed.
		ForeSeeFacade.prevLocale = application.getResources().getConfiguration().locale;

		if (initialized){
			SdkLogger.logMessage(LogLevel.INFO, LogTags.SDK_COMMON, "Initialized ForeSee SDK");
		}
		return initialized;
	}

	/**
	 * Resets the state of all products, if the SDK has been started.
	 */
	public static void resetState() {

		if (!isForeSeeStarted()) return;

		SdkFacade.reportClientError(new TypedEvent(TypedEvent.SdkEventType.TrackerReset));

		for (ForeSeeProduct product : productList) {
			((ForeSeeBase) product).resetProductState();
		}
	}

	@Override
	protected void resetProductState() {
		SdkLogger.logMessage(LogLevel.INFO, LogTags.SDK_COMMON, "ForeSee.resetProductState - empty method. We shouldn't be here.");
	}

	/**
	 * Explicitly show the invite for a specific survey.
	 * @param surveyID the ID of the survey to be prompted.
	 */
	public static void showInviteForSurveyID(String surveyID) {

		ForeSeeCxMeasure.showInviteForSurveyID(surveyID);

	}
	
	/**
	 * This function prints a message to the output log if lifecycle methods are called.
	 * There's no need to have these methods now since they don't do anything meaningful.
	 */
	private static void showLifecycleWarning() {
		SdkLogger.logMessage(LogLevel.WARN, LogTags.SDK_LIB, "Lifecycle hooks are no longer required. Please remove all references to activityStarted, activityResumed and activityPaused");
	}
	
	/**
	 * Explicitly prompt a specific survey to start.
	 * @param surveyID the ID of the survey to be prompted.
	 */
	public static void showSurveyForSurveyID(String surveyID) {

		ForeSeeCxMeasure.showSurveyForSurveyID(surveyID);

	}
	
	/**
	 * Starts the SDK using the default local configuration file.
	 * @param application The host's Application.
	 */
	public static void start(Application application) {
		start(application, null);
	}
	
	/**
	 * Starts the SDK using the default local configuration file.
	 * @param application The host's Application.
	 * @param listener Listener notified when the SDK is ready or has failed to initialize; may be null
	 */
	public static void start(final Application application, ForeSeeSDKConfigurationListener listener) {
		// If preparation fails, nothing is submitted and the listener is never stored or called.
		if (!prepareAllProductsIfNecessary(application)) {
			return;
		}
		
		// The listener is stored statically. Each start call replaces the previous listener,
		// including with null.
		configurationLoaderListener = listener;

		ExecutorProvider.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				// A null result is passed on as it is. completeInitialization then makes no config
				// swap, and an SDKNotStarted event is reported.
				Configuration config = ConfigurationLoader.getInstance().loadFromConfigFile(application);

				completeInitialization(application, config);

				if (config == null) {
					SdkFacade.reportClientError(new TypedEvent(TypedEvent.SdkEventType.SDKNotStarted)
							.putProperty("fs_reason", (Object) "Invalid configuration"));
				} else {
					SdkFacade.reportClientError(new TypedEvent(TypedEvent.SdkEventType.SDKStarted)
							.putProperty("fs_configurationMethod", (Object) "Default"));
				}
			}
		});
	}
	
	/**
	 * Starts the SDK using the specified local configuration file.
	 * <p>
	 * If this file is not found, the SDK will start with no measures. If the file supplied was malformed, the
	 * SDK will fall back to the default local configuration file. If that file cannot be loaded either, the SDK
	 * will start with no measures.
	 * </p>
	 * <p>
	 * @param application The host's Application.
	 * @param filePath The name of the file to load, with the file extension included.
	 */
	public static void startWithConfiguration(Application application, String filePath) {
		startWithConfiguration(application, filePath, null);
	}
	
	/**
	 * Starts the SDK using the specified local configuration file.
	 * <p>
	 * If this file is not found, the SDK will start with no measures. If the file supplied was malformed, the
	 * SDK will fall back to the default local configuration file. If that file cannot be loaded either, the SDK
	 * will start with no measures.
	 * </p>
	 * <p>
	 * @param application The host's Application.
	 * @param filePath The name of the file to load, with the file extension included.
	 * @param listener Listener notified when the SDK is ready or has failed to initialize; may be null
	 */
	public static void startWithConfiguration(final Application application, final String filePath, ForeSeeSDKConfigurationListener listener) {
		if (!prepareAllProductsIfNecessary(application)) {
			return;
		}

		configurationLoaderListener = listener;

		ExecutorProvider.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				// A missing file leaves config null. validateConfiguration then falls back to a
				// no-measures config, not the default file. Malformed JSON first tries the default
				// file, and then no measures.
				Configuration config;
				try {
					config = ConfigurationLoader.getInstance().loadFromConfigFile(application, filePath);
				} catch (IOException e) {
					SdkLogger.logMessage(LogLevel.ERROR, LogTags.CONFIG, "Configuration file " + filePath + " not found");
					config = null;
				} catch (JsonSyntaxException e) {
					config = fallBackToLocalConfig(application, "Malformed JSON supplied");
				}

				// This second validation is a no-op after the JSON fallback, which has already
				// validated. It matters only on the IOException path.
				Configuration validatedConfig = validateConfiguration(config);
				completeInitialization(application, validatedConfig);

				if (validatedConfig == null) {
					SdkFacade.reportClientError(new TypedEvent(TypedEvent.SdkEventType.SDKNotStarted)
							.putProperty("fs_reason", (Object) "Invalid configuration"));
				} else {
					SdkFacade.reportClientError(new TypedEvent(TypedEvent.SdkEventType.SDKStarted)
							.putProperty("fs_configurationMethod", (Object) "File"));
				}
			}
		});
	}
	
	/**
	 * Starts the SDK using the JSON configuration provided.
	 * <p>
	 * If the JSON supplied was malformed or invalid, the SDK will fall back to the default local configuration file.
	 * If that file cannot be loaded either, the SDK will start with no measures.
	 * </p>
	 * <p>
	 * @param application The host's Application.
	 * @param configurationData The JSON configuration data to use.
	 */
	public static void startWithConfigurationJSON(Application application, String configurationData) {
		startWithConfigurationJSON(application, configurationData, null);
	}
	
	/**
	 * Starts the SDK using the JSON configuration provided.
	 * <p>
	 * If the JSON supplied was malformed or invalid, the SDK will fall back to the default local configuration file.
	 * If that file cannot be loaded either, the SDK will start with no measures.
	 * </p>
	 * <p>
	 * @param application The host's Application.
	 * @param configurationData The JSON configuration data to use.
	 * @param listener Listener notified when the SDK is ready or has failed to initialize; may be null
	 */
	public static void startWithConfigurationJSON(final Application application, final String configurationData, ForeSeeSDKConfigurationListener listener) {
		if (!prepareAllProductsIfNecessary(application)) {
			return;
		}

		configurationLoaderListener = listener;

		ExecutorProvider.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				Configuration config;
				try {
					// Any exception from parsing, not only JSON syntax errors, triggers the
					// fallback. The fallback always ends in validation, so config is null only
					// when even the no-measures load fails.
					config = ConfigurationLoader.getInstance().loadFromJSON(configurationData);
				} catch (Exception e) {
					config = fallBackToLocalConfig(application, "Malformed JSON supplied");
				}

				completeInitialization(application, config);

				if (config == null) {
					SdkFacade.reportClientError(new TypedEvent(TypedEvent.SdkEventType.SDKNotStarted)
							.putProperty("fs_reason", (Object) "Invalid configuration"));
				} else {
					SdkFacade.reportClientError(new TypedEvent(TypedEvent.SdkEventType.SDKStarted)
							.putProperty("fs_configurationMethod", (Object) "JSON"));
				}
			}
		});
	}

	/**
	 * Disables the SDK and starts it again, which requires a complete re-initialization.
	 */
	static void startWithLateEnableFlag(Application application, ForeSeeSDKConfigurationListener listener) {
		// disable runs first so that the following start goes through full preparation again
		// instead of returning early on a cached state.
		disable();

		start(application, listener);
	}

	/**
	 * Tries the default local file. If that also yields null, it uses a config with no measures.
	 * The baseMessage text is logged as the prefix of the error line.
	 */
	private static Configuration fallBackToLocalConfig(Application application, String baseMessage) {
		SdkLogger.logMessage(LogLevel.ERROR, LogTags.SDK_LIB, baseMessage + "; Attempting to fall back to local configuration file.");

		Configuration config = ConfigurationLoader.getInstance().loadFromConfigFile(application);

		return validateConfiguration(config);
	}

	/**
	 * Replaces a null config with one that has no measures. This can still return null if that
	 * load throws JsonSyntaxException.
	 */
	private static Configuration validateConfiguration(Configuration config) {
		if (config == null) {
			SdkLogger.logMessage(LogLevel.ERROR, LogTags.CONFIG, "Unable to load local configuration file. Starting SDK with no measures.");

			try {
				config = ConfigurationLoader.getInstance().loadWithoutMeasures();
			} catch (JsonSyntaxException e) {
				SdkLogger.logMessage(LogLevel.ERROR, LogTags.CONFIG, "Unable to load configuration file with no measures.");
			}
		}

		return config;
	}

	/**
	 * Returns false as soon as any listed class cannot be found, and prepare then returns before
	 * touching any state.
	 */
	private static boolean proguardSanityCheck() {
		String[] classes = {
				"com.mitetia.sdk.ForeSee",
				"com.mitetia.sdk.ForeSeeCxMeasure",
				"com.mitetia.sdk.common.configuration.Configuration"
		};

		for (int i = 0; i < classes.length; i++) {
			if (!Util.checkClassExistence(classes[i])) {
				SdkLogger.logMessage(LogLevel.ERROR, LogTags.SDK_LIB, "It appears your Proguard settings for the ForeSee SDK are not set correctly. To fix this, please follow the instructions described in https://developer.sdk-vendor.example/docs/proguard.");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * @param skipPoolingCheckFlag This flag is used to prevent SDK from calculating pooling when showing the survey
	 */
	public static void setSkipPoolingCheck(boolean skipPoolingCheckFlag) {
		// The client event is reported only when enabling the flag. Turning it off is silent.
		if (skipPoolingCheckFlag) {
			SdkFacade.reportClientError(new TypedEvent(TypedEvent.SdkEventType.SkipPoolingCheck));
		}

		// The static flag is stored even before start so that prepare can apply it to the stub.
		// After start, it is written straight onto the live config too.
		ForeSee.skipPoolingCheckFlag = skipPoolingCheckFlag;
		if(config != null){ // This method may be called before start and the config object instantiated.
			config.setSkipPooling(ForeSee.skipPoolingCheckFlag);
		}
	}

	/**
	 * Indicates whether pooling check should be skipped before showing the survey
	 * <p/>
	 * @return true if the pooling check is skipped
	 */
	public boolean shouldSkipPoolingCheck() {
		return skipPoolingCheckFlag;
	}
}
