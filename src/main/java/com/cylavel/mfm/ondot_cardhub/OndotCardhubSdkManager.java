/*
 * Bridges the host app's deep-link loader interface to the card SDK. onParams stores the
 * configuration values, wires the listeners and starts asynchronous SDK initialization.
 * InitializationListener later sets initialized and notifies the registered init listener. load()
 * then launches the SDK in one of four modes chosen by launchType, which the push and in-app
 * notification handlers set beforehand, and reports launch, failure and exit as LifecycleEvent2
 * values on lifecycleEvents(). After a successful launch a logout listener clears the SDK session,
 * and push-token changes are pushed to the SDK through updateDevice.
 */
package com.cylavel.mfm.ondot_cardhub;

import android.content.Context;
import android.net.Uri;

import com.ondotsystems.mcs.push.PushNotificationDialogButtonListener;
import com.ondotsystems.mcs.push.model.InAppNotificationData;
import com.ondotsystems.mcs.sdk.CardAppConfiguration;
import com.ondotsystems.mcs.sdk.CardAppDeploymentConfiguration;
import com.ondotsystems.mcs.sdk.CardAppDeviceConfiguration;
import com.ondotsystems.mcs.sdk.CardAppError;
import com.ondotsystems.mcs.sdk.CardAppNotificationData;
import com.ondotsystems.mcs.sdk.CardAppResult;
import com.ondotsystems.mcs.sdk.CardAppSDK;
import com.ondotsystems.mcs.sdk.CardAppServerConfiguration;
import com.ondotsystems.mcs.sdk.CardAppUserConfiguration;
import com.ondotsystems.mcs.sdk.exception.CardAppNotInitializedException;
import com.ondotsystems.mcs.utils.OnDotDialogUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.MfmApplication;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.deep_linking.DeepLinkLoader;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.deep_linking.NativeSdkInitializationListener;
import com.cylavel.mfm.deep_linking.NativeSdkInitializationState;
import com.cylavel.mfm.push_notifications.PushTokenSource;
import com.cylavel.mfm.push_notifications.TokenCallback;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import io.reactivex.Observable;

import java.util.Map;

public class OndotCardhubSdkManager implements DeepLinkLoader {
    private static Logger2 logger = Logger2.LogFactory.getLogger();

    public static final String ENDPOINT_URL_KEY = "ENDPOINT_URL";
    public static final String APP_TOKEN_KEY = "APP_TOKEN";
    public static final String FI_TOKEN_KEY = "FI_TOKEN";
    public static final String DEPLOYMENT_TOKEN_KEY = "DEPLOYMENT_TOKEN";
    public static final String GOOGLE_API_KEY_KEY = "GOOGLE_API_KEY";
    public static final String DISABLE_SSL_CHECK_KEY = "DISABLE_SSL_CHECK";
    public static final String PUBLIC_KEYS_KEY = "PUBLIC_KEYS";
    public static final String SUBSCRIBER_REFERENCE_ID_KEY = "SUBSCRIBER_REFERENCE_ID";
    public static final String SSO_PAYLOAD_KEY = "SSO_PAYLOAD";

    /**
     * Chooses which SDK entry point the next load() uses; the notification handlers and an app
     * link set it, and load() resets it to DEFAULT_LAUNCH in its finally block so a special launch
     * mode applies to one launch only.
     */
    private CardhubLaunchType launchType = CardhubLaunchType.DEFAULT_LAUNCH;

    private NativeSdkInitializationListener nativeSdkListener;
    private PushTokenSource pushManager;
    private CardAppNotificationData notificationData;
    private InAppNotificationData inAppNotificationData;
    private OnDotDialogUtils.DialogButtonType dialogButtonType;


    /**
     * Set only by InitializationListener after the SDK reports success; load() refuses to launch
     * while it is false.
     */
    public boolean initialized;

    /**
     * A PublishSubject has no replay, so subscribers only see events emitted after they subscribe.
     */
    private io.reactivex.subjects.PublishSubject<LifecycleEvent2> lifecycleSubject = io.reactivex.subjects.PublishSubject.create();
    private RootActivity.LogoutListener logoutListener = new LogoutListener();
    private TokenCallback pushTokenListener = new PushTokenListener();
    private String deviceUniqueId;
    private String endpointUrl;
    private String appToken;
    private String fiToken;
    private String deploymentToken;
    private String googleApiKey;
    private boolean disableSslCheck;
    private String[] publicKeys;

    public DialogButtonListener dialogButtonListener;
    private InitializationListener initializationListener;
    private LaunchListener launchListener;

    public OndotCardhubSdkManager() {
        // The push token source is looked up once here and used both for the initial token and for
        // later token updates.
        pushManager = ResourceUtils.ServiceRegistry.getInstance(PushTokenSource.class);
    }

    @Override
    public boolean isReady() {
        return CardhubConfigs.isAvailable();
    }


    @Override
    public void onParams(Map<String, String> params) {
        logger.info("Ondot Cardhub: initialize");
        CardhubConfigs.registerLifecycleCallbacks(AppContextHolder.appContext);

        deviceUniqueId = CardhubConfigs.getDeviceUniqueId(AppContextHolder.appContext);
        endpointUrl = params.get(ENDPOINT_URL_KEY);
        appToken = params.get(APP_TOKEN_KEY);
        fiToken = params.get(FI_TOKEN_KEY);
        deploymentToken = params.get(DEPLOYMENT_TOKEN_KEY);
        googleApiKey = params.get(GOOGLE_API_KEY_KEY);
        // Boolean.parseBoolean gives false for null or for any text other than "true" ignoring
        // case, so a missing key leaves disableSslCheck false.
        disableSslCheck = Boolean.parseBoolean(params.get(DISABLE_SSL_CHECK_KEY));
        publicKeys = TextUtil.decodeArray(params.get(PUBLIC_KEYS_KEY));
        logger.info("Ondot Cardhub: initialization params: deviceUniqueId = {}, endpoint_url = {}, disable_ssl_check = {}, public_keys = {}",
                deviceUniqueId, endpointUrl, disableSslCheck, publicKeys);

        // These listeners are created before initialize is called, because the SDK may call them
        // back at any time after that.
        dialogButtonListener = new DialogButtonListener();
        initializationListener = new InitializationListener();
        launchListener = new LaunchListener();

        CardAppSDK.setDebugModeEnabled(MfmApplication.DebugFlags.debuggable);
        CardAppSDK.setLogger(OndotCardhubSdkManager::logSdkMessage);
        CardAppSDK.setCardAppLaunchListener(launchListener);

        // Initialization can fail synchronously here or asynchronously through
        // onCardAppInitializationFailed; both paths report FAILED_TO_INITIALIZE, but only if
        // addInitListener was called before this point.
        try {
            CardAppSDK.initialize(AppContextHolder.appContext, buildConfiguration(AppContextHolder.appContext), initializationListener);
        } catch (Throwable e) {
            logger.error(e, "Failed to initialize Ondot Cardhub");
            if (nativeSdkListener != null) {
                nativeSdkListener.onNativeSdkInitializationSateChanged(NativeSdkInitializationState.FAILED_TO_INITIALIZE);
            }
        }
    }

    private static void logSdkMessage(String msg) {
        logger.info("Ondot Cardhub SDK: {}", msg);
    }

    @Override
    public void addInitListener(NativeSdkInitializationListener listener) {
        this.nativeSdkListener = listener;
    }

    @Override
    public void load(Map<String, String> params) {
        logger.info("Ondot Cardhub: Launching");
        // This return happens before the try, so its finally does not run and any launch type set
        // by a notification handler stays pending for the next call.
        if (!initialized) {
            lifecycleSubject.onNext(new LifecycleEvent2(OndotLifecycleState.FAILED_TO_LAUNCH, null, 0));
            return;
        }
        String subscriberReferenceId = params.get(SUBSCRIBER_REFERENCE_ID_KEY);
        String ssoPayload = params.get(SSO_PAYLOAD_KEY);
        String appLinkUrl = params.get(Screen.ParamKeys.appLinkUri);

        // A non-empty app link overrides any pending launch type, e.g. a stored push launch is
        // replaced by openUri for this call.
        if (StringUtils.isNotEmpty(appLinkUrl)) {
            launchType = CardhubLaunchType.LAUNCH_FROM_APP_LINK;
        }

        logger.info("Ondot Cardhub: launch params: subscriberReferenceId = {}",
                subscriberReferenceId);
        try {
            // The session listener is set on every launch, so renewSession requests from the SDK
            // reach CardhubSessionListener.
            CardAppSDK.getInstance().setSessionListener(ResourceUtils.ServiceRegistry.getInstance(CardhubSessionListener.class));
            CardAppUserConfiguration userConfig = CardhubConfigs.buildUserConfig(ssoPayload, subscriberReferenceId);
            // Only the in-app case ignores userConfig and the current activity, relying on the
            // button type and data stored by handleInAppNotification.
            switch (launchType) {
                case DEFAULT_LAUNCH:
                    CardAppSDK.getInstance().launch(ResourceUtils.currentActivity(), userConfig);
                    break;
                case LAUNCH_FROM_PUSH:
                    CardAppSDK.getInstance().launchForNotification(ResourceUtils.currentActivity(), userConfig, notificationData);
                    break;
                case LAUNCH_FROM_IN_APP_PUSH:
                    CardAppSDK.getInstance().launchForInAppNotificationAction(dialogButtonType, inAppNotificationData);
                    break;
                case LAUNCH_FROM_APP_LINK:
                    CardAppSDK.getInstance().openUri(ResourceUtils.currentActivity(), Uri.parse(appLinkUrl), userConfig);
                    break;
            }
        } catch (CardAppNotInitializedException e) {
            // Errors raised here carry the exception message and error code 0, while asynchronous
            // launch failures arrive through LaunchListener with the SDK's own code.
            lifecycleSubject.onNext(new LifecycleEvent2(OndotLifecycleState.FAILED_TO_LAUNCH, e.getMessage(), 0));
        } finally {
            // Resetting here, whether the launch succeeded or threw, keeps a stored notification
            // from deciding a later ordinary launch.
            launchType = CardhubLaunchType.DEFAULT_LAUNCH;
        }
    }

    public Observable<LifecycleEvent2> lifecycleEvents() {
        return lifecycleSubject;
    }

    /**
     * The push token is read once at initialization; tokens that arrive later reach the SDK
     * through PushTokenListener instead.
     */
    private CardAppConfiguration buildConfiguration(Context context) {
        CardAppDeploymentConfiguration deploymentConfig = CardhubConfigs.buildDeploymentConfig(appToken,
                fiToken,
                deploymentToken,
                googleApiKey);

        CardAppServerConfiguration serverConfig = CardhubConfigs.buildServerConfig(endpointUrl,
                BooleanUtils.isTrue(disableSslCheck),
                publicKeys);
        CardAppDeviceConfiguration deviceConfig = CardhubConfigs.buildDeviceConfig(
                deviceUniqueId,
                pushManager.getToken());

        return CardAppConfiguration.builder(context)
                .deploymentConfiguration(deploymentConfig)
                .serverConfiguration(serverConfig)
                .deviceConfiguration(deviceConfig)
                .appBranding(null)
                .appADABranding(null)
                .isMultiUserModeEnabled(true)
                .build();
    }

    public void handlePushNotification(Object data) {
        // Objects of other types are ignored and leave the launch type unchanged; the stored data
        // is consumed by the next load().
        if (data instanceof CardAppNotificationData) {
            notificationData = (CardAppNotificationData) data;
            launchType = CardhubLaunchType.LAUNCH_FROM_PUSH;
        }
    }

    /**
     * Only stores state; nothing launches until load() runs with this launch type.
     */
    void handleInAppNotification(InAppNotificationData data, OnDotDialogUtils.DialogButtonType type) {
        dialogButtonType = type;
        inAppNotificationData = data;
        launchType = CardhubLaunchType.LAUNCH_FROM_IN_APP_PUSH;
    }

    public enum OndotLifecycleState {
        LAUNCHED,
        FAILED_TO_LAUNCH,
        EXITED
    }

    /**
     * Carries a launch outcome to subscribers; errorCode is 0 when no SDK error code applies.
     */
    public static class LifecycleEvent2 {
        public final OndotLifecycleState state;
        public final String message;
        public final int errorCode;

        public LifecycleEvent2(OndotLifecycleState state) {
            this.state = state;
            this.message = null;
            this.errorCode = 0;
        }

        public LifecycleEvent2(OndotLifecycleState state, String message, int errorCode) {
            this.state = state;
            this.message = message;
            this.errorCode = errorCode;
        }
    }

    public class InitializationListener implements CardAppSDK.CardAppInitializationListener {
        @Override
        public void onCardAppInitialized(CardAppSDK cardAppSDK) {
            logger.debug("Ondot Cardhub: onCardAppInitialized");
            // Must be set before notifying the init listener, since that listener may trigger
            // load(), which checks this flag.
            initialized = true;
            try {
                // Every step-up authentication request is completed at once with success true and
                // an empty message.
                CardAppSDK.getInstance().setCardAppStepUpAuthenticationListener(stepUp ->
                        OndotCardhubSdkManager.InitializationListener.stepUpAuthentication(true, "", stepUp)
                );
                // The token listener is added only after initialization because updateDevice needs
                // an initialized SDK instance.
                pushManager.addListener(pushTokenListener);
            } catch (CardAppNotInitializedException ignored) {
            }
            if (nativeSdkListener != null) {
                nativeSdkListener.onNativeSdkInitializationSateChanged(NativeSdkInitializationState.INITIALIZED);
            }
        }

        private static void stepUpAuthentication(boolean success, String message,
                                                 CardAppSDK.StepUpAuthenticationCallback authenticationCallback) {
            authenticationCallback.onStepUpAuthenticationCompleted(success, message);
        }

        @Override
        public void onCardAppInitializationFailed(CardAppError error) {
            logger.error("Ondot Cardhub: onCardAppInitializationFailed: {}, error code = {}",
                    error.getMessage(),
                    error.getErrorCode());
            if (nativeSdkListener != null) {
                nativeSdkListener.onNativeSdkInitializationSateChanged(NativeSdkInitializationState.FAILED_TO_INITIALIZE);
            }
        }
    }

    class LaunchListener implements CardAppSDK.CardAppLaunchListener {
        @Override
        public void onCardAppLaunchCompleted() {
            logger.info("Ondot Cardhub: onCardAppLaunchCompleted");
            // The logout listener is registered only after a successful launch, so logging out
            // clears the SDK session only once it has been opened.
            RootActivity.addLogoutListener(logoutListener, true);
            lifecycleSubject.onNext(new LifecycleEvent2(OndotLifecycleState.LAUNCHED));
            // Only the push notification data is cleared here; launchType was already reset by
            // load().
            notificationData = null;
        }

        @Override
        public void onCardAppLaunchFailed(CardAppError cardAppError) {
            logger.error("Ondot Cardhub: onCardAppLaunchFailed, error message = {}, error code = {}",
                    cardAppError.getMessage(),
                    cardAppError.getErrorCode());
            lifecycleSubject.onNext(new LifecycleEvent2(
                    OndotLifecycleState.FAILED_TO_LAUNCH,
                    cardAppError.getMessage(),
                    cardAppError.getErrorCode())
            );
        }

        @Override
        public void exitFromCardApp() {
            logger.info("Ondot Cardhub: exitFromCardApp");
            lifecycleSubject.onNext(new LifecycleEvent2(OndotLifecycleState.EXITED));
        }
    }

    class PushTokenListener implements TokenCallback {
        @Override
        public void onTokenReceived(String token) {
            try {
                // Each new token is sent with the same device id used at initialization, and the
                // result is checked asynchronously.
                CardAppSDK.getInstance().updateDevice(AppContextHolder.appContext,
                        CardhubConfigs.buildDeviceConfig(deviceUniqueId, token),
                        response -> OndotCardhubSdkManager.PushTokenListener.checkUpdateResult(response));
            } catch (CardAppNotInitializedException e) {
                logger.error(e, "Unable to update CardAppDeviceConfig");
            }
        }

        private static void checkUpdateResult(CardAppResult response) {
            // A failed update is only logged; the new token is not retried.
            if (!response.isSuccess()) {
                logger.error("Ondot Cardhub: failed to update Push Notification token");
            }
        }
    }

    public enum CardhubLaunchType {
        DEFAULT_LAUNCH,
        LAUNCH_FROM_PUSH,
        LAUNCH_FROM_IN_APP_PUSH,
        LAUNCH_FROM_APP_LINK,
    }

    public class DialogButtonListener implements PushNotificationDialogButtonListener {

        DialogButtonListener() {
        }

        @Override
        public void onDialogButtonClicked(OnDotDialogUtils.DialogButtonType dialogButtonType, InAppNotificationData inAppNotificationData) {
            // The first dialog button type opens Cardhub; other buttons are ignored
            if (dialogButtonType.ordinal() == 0) {
                handleInAppNotification(inAppNotificationData, dialogButtonType);
                // Builds an app-scheme URL naming the card hub region as its screen, so the
                // deep-link navigator routes to this loader with the in-app launch type already
                // stored.
                String uri = ResourceUtils.getString(R.string.app_scheme).concat("://go?screen=").concat(UiRegionRegistry.ondotCardhubRegion.name);
                ResourceUtils.ServiceRegistry.getInstance(DeepLinkNavigator.class).navigateToUrl(uri);
            }
        }
    }

    static class LogoutListener implements RootActivity.LogoutListener {
        @Override
        public void onLogout() {
            logger.info("Ondot Cardhub: clearCardAppSession");
            try {
                // If the SDK was never initialized there is no session to clear, so the exception
                // is ignored.
                CardAppSDK.getInstance().clearCardAppSession();
            } catch (CardAppNotInitializedException ignored) {
            }
        }
    }
}
