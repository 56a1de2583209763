/*
 * Keeps one process-wide map of device and app properties. getInstance creates it with product
 * type, platform type and timezone minutes. fillDeviceInfo adds app version data and, unless the
 * configuration is a ConfigurationStub, device details from the configuration's CPP map plus SDK
 * and locale values. fillDeviceInfo writes through the static instance, so getInstance must have
 * run first.
 */
package com.mitetia.sdk.common.payload;

import android.content.Context;

import com.mitetia.sdk.common.SdkContext;
import com.mitetia.sdk.common.configuration.ConfigurationStub;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.environment.Environment;
import com.mitetia.sdk.common.environment.BaseEnvironment.EnvironmentKey;
import com.mitetia.sdk.common.utils.Util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class EventProperties extends HashMap<String, Object> {

    private static EventProperties instance;

    public static EventProperties getInstance() {
        if (instance == null) {
            instance = new EventProperties();

            instance.put("fs_productType", "in-app");
            instance.put("fs_type", "mobile");
            // Raw offset in minutes, as in BaseEvent; for example, UTC+1 gives 3600000 / 60000 =
            // 60.
            instance.put("fs_timezone", TimeZone.getDefault().getRawOffset() / (60 * 1000));
        }
        return instance;
    }

    void fillDeviceInfo(Context context, IConfiguration config) {
        instance.put("fs_browserVersion", Util.parseBrowserVersion(Util.getUserAgent(context)));
        instance.put("fs_clientBuildNumber", Util.getAppBuildVersion(context));
        instance.put("fs_clientVersion", Util.getAppVersionName(context));

        // A stub configuration stops here, leaving only the three app fields added above.
        if (config instanceof ConfigurationStub) return;

        Map<String, ?> cpps = config.getCpps();
        // A key missing from the CPP map stores null under the matching fs_ key.
        instance.put("fs_screenWidth", cpps.get("screen_width"));
        instance.put("fs_screenHeight", cpps.get("screen_height"));
        instance.put("fs_brandName", cpps.get("brand_name"));
        instance.put("fs_modelName", cpps.get("model_name"));
        instance.put("fs_resolutionWidth", cpps.get("resolution_width"));
        instance.put("fs_resolutionHeight", cpps.get("resolution_height"));

        // This entry and the dual-orientation and pointing-method entries are fixed values, not
        // read from the device.
        instance.put("fs_browserName", "AppleWebKit");
        instance.put("fs_os", cpps.get("os"));
        instance.put("fs_osVersion", cpps.get("os_version"));
        instance.put("fs_sdkVersion", Environment.getAsString(EnvironmentKey.FORESEE_SDK_VERSION));
        instance.put("fs_dualOrientation", true);
        // False when SdkContext has no Application yet, since isTablet catches that failure.
        instance.put("fs_isTablet", SdkContext.getInstance().isTablet());
        instance.put("fs_language", Locale.getDefault().getLanguage());
        instance.put("fs_locale", cpps.get("locale"));
        instance.put("fs_pointingMethod", "touchscreen");
        instance.put("fs_userAgentString", Util.getUserAgent(context));
    }
}
