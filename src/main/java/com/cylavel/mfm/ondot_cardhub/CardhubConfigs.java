/*
 * Static helpers that decide whether the card hub is available and turn configuration values into
 * the card SDK's configuration objects. toConfigMap flattens a SessionConfig's logging section
 * into string pairs under the key constants of OndotCardhubSdkManager. That class's onParams reads
 * them back and passes them to the build* methods to initialize the SDK. isAvailable combines a
 * feature-flag check with a device check and is what the SDK manager reports from isReady. The
 * device id helper is called both at initialization and when a session is renewed, so both paths
 * send the same identifier.
 */
package com.cylavel.mfm.ondot_cardhub;

import static com.cylavel.mfm.ondot_cardhub.OndotCardhubSdkManager.APP_TOKEN_KEY;
import static com.cylavel.mfm.ondot_cardhub.OndotCardhubSdkManager.DEPLOYMENT_TOKEN_KEY;
import static com.cylavel.mfm.ondot_cardhub.OndotCardhubSdkManager.DISABLE_SSL_CHECK_KEY;
import static com.cylavel.mfm.ondot_cardhub.OndotCardhubSdkManager.ENDPOINT_URL_KEY;
import static com.cylavel.mfm.ondot_cardhub.OndotCardhubSdkManager.FI_TOKEN_KEY;
import static com.cylavel.mfm.ondot_cardhub.OndotCardhubSdkManager.GOOGLE_API_KEY_KEY;
import static com.cylavel.mfm.ondot_cardhub.OndotCardhubSdkManager.PUBLIC_KEYS_KEY;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.ondotsystems.mcs.CardAppActivityLifeCycleCallback;
import com.ondotsystems.mcs.CardAppLifeCycleOwner;
import com.ondotsystems.mcs.sdk.CardAppDeploymentConfiguration;
import com.ondotsystems.mcs.sdk.CardAppDeviceConfiguration;
import com.ondotsystems.mcs.sdk.CardAppServerConfiguration;
import com.ondotsystems.mcs.sdk.CardAppUserConfiguration;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.DisplayUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.BooleanUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class CardhubConfigs {
    private static Logger2 LOG = Logger2.LogFactory.getLogger();

    private CardhubConfigs() {
    }

    /**
     * Hashes the ANDROID_ID bytes into a name-based (version 3, MD5) UUID, so the same ANDROID_ID
     * always yields the same string across calls; null is returned only when the charset name is
     * rejected.
     */
    public static String getDeviceUniqueId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            UUID uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            return uuid.toString();
        } catch (UnsupportedEncodingException e) {
            LOG.error("Unable to get AndroidId for OndotCardhub", e);
            return null;
        }
    }

    /**
     * True only when the build-time flag is on and the service config's cached value is
     * Boolean.TRUE; a null cached value counts as false through BooleanUtils.isTrue.
     */
    public static boolean isFeatureEnabled() {
        return ResourceConstants.ondotCardhubEnabled
                && BooleanUtils.isTrue(MfmApp.getServiceConfig().cached);
    }

    /**
     * Requires API level 24 (Android N) or newer and a screen that DisplayUtils does not report as
     * large; both checks must pass.
     */
    public static boolean isSupportedDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                !DisplayUtils.isLargeScreen(AppContextHolder.appContext.getResources());
    }

    public static boolean isAvailable() {
        return isFeatureEnabled() &&
                isSupportedDevice();
    }

    /**
     * Values are all strings, matching how onParams parses them back, e.g. a null disableSsl is
     * stored as "false", which Boolean.parseBoolean later reads as false.
     */
    public static Map<String, String> toConfigMap(SessionConfig config) {
        Map<String, String> map = new HashMap<>();
        map.put(ENDPOINT_URL_KEY, config.logging.endpointUrl);
        map.put(APP_TOKEN_KEY, config.logging.appToken);
        map.put(FI_TOKEN_KEY, config.logging.fiToken);
        map.put(DEPLOYMENT_TOKEN_KEY, config.logging.deploymentToken);
        map.put(GOOGLE_API_KEY_KEY, config.logging.googleApiKey);
        map.put(DISABLE_SSL_CHECK_KEY, config.logging.disableSsl != null ? config.logging.disableSsl.toString() : "false");
        // A missing key container or key list becomes an empty string; otherwise the list is
        // packed with TextUtil.encodeArray, the counterpart of the decodeArray call in onParams.
        map.put(PUBLIC_KEYS_KEY, (config.logging.publicKeys == null || config.logging.publicKeys.keys == null)
                ? ""
                : TextUtil.encodeArray(config.logging.publicKeys.keys.toArray(new String[0])));
        return map;
    }

    /**
     * The sender comparison ignores case, so an all-capitals sender value also matches; a null or
     * empty map returns false before any lookup.
     */
    public static boolean isOndotSender(Map<String, String> notification) {
        return notification != null &&
                !notification.isEmpty() &&
                notification.containsKey("sender") &&
                "Ondot".equalsIgnoreCase(notification.get("sender"));
    }

    static CardAppUserConfiguration buildUserConfig(String ssoPayload, String subscriberReferenceId) {
        return CardAppUserConfiguration.builder()
                .subscriberReferenceId(subscriberReferenceId)
                .ssoPayload(ssoPayload)
                .build();
    }

    static CardAppServerConfiguration buildServerConfig(String endpoint, boolean disableSsl, String[] publicKeys) {
        return CardAppServerConfiguration.builder()
                .endPoint(endpoint)
                .disableSSL(disableSsl)
                .publicKeys(publicKeys)
                .build();
    }

    static CardAppDeploymentConfiguration buildDeploymentConfig(String appToken, String fiToken, String deploymentToken, String googleApiKey) {
        return CardAppDeploymentConfiguration.builder()
                .appToken(appToken)
                .fiToken(fiToken)
                .deploymentToken(deploymentToken)
                .googleAPIKey(googleApiKey)
                .build();
    }

    /**
     * Registers the SDK's activity callbacks on the application and its observer on the process
     * lifecycle; onParams calls this on every initialization attempt.
     */
    static void registerLifecycleCallbacks(Application app) {
        app.registerActivityLifecycleCallbacks(new CardAppActivityLifeCycleCallback());
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new CardAppLifeCycleOwner());
    }

    /**
     * Used at initialization with the token known then, and again by PushTokenListener whenever a
     * new push token arrives.
     */
    static CardAppDeviceConfiguration buildDeviceConfig(String deviceUniqueId, String pushNotificationToken) {
        return CardAppDeviceConfiguration.builder()
                .appIcon(MfmUtils.resolveColor("push_notification_large_icon", R.drawable.launcher_icon))
                .deviceUniqueId(deviceUniqueId)
                .pushNotificationToken(pushNotificationToken)
                .build();
    }
}
