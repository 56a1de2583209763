/*
 * Static definitions of the native SDKs, each with a name, an initialization type and a deep-link
 * handler, plus helpers for looking SDKs up and building their parameter maps. Zelle is set up
 * just before launch and the Ondot card hub on app start. Lookup lowercases the name before
 * querying NativeSdk's registry.
 */
package com.cylavel.mfm;

import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ondot_cardhub.OndotCardhubSdkManager;
import com.cylavel.mfm.zelle.ZelleLauncher;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

@Singleton
public class NativeSdks {

    public static final NativeSdk zelleSdk = new NativeSdk.Builder()
            .setName("JHZelleSDK")
            .setInitializationType(NativeSdk.InitializationType.PRIOR_LAUNCH)
            .setDeepLinkHandler(new ZelleLauncher())
            .build();

    public static final NativeSdk ondotCardhubSdk = new NativeSdk.Builder()
            .setName("OndotCardhubSDK")
            .setInitializationType(NativeSdk.InitializationType.ON_APP_START)
            .setDeepLinkHandler(new OndotCardhubSdkManager())
            .build();

    public static NativeSdk findSdk(String name) {
        // The name is lowercased before lookup, and a null name throws a NullPointerException.
        return NativeSdk.registry.get(name.toLowerCase());
    }

    /** The parameters the institution's settings give an SDK when it is initialized. */
    public static Map<String, String> buildInitParams(SessionConfig.ContactConfig.NativeAppEntry.SdkInfo sdkInfo) {
        // Returns a new map, so changes by the caller never reach sdkInfo.params.
        return new HashMap<>(sdkInfo.params);
    }

    public static Map<String, String> toFieldMap(SessionConfig.NativeApps.NativeAppEntry.FieldSet group) {
        Map<String, String> result = new HashMap<>();
        // A null or empty field list gives an empty map; fields with blank names are skipped.
        if (CollectionUtils2.isNotEmpty(group.fields))
            for (SessionConfig.NativeApps.NativeAppEntry.FieldSet.Field entry : group.fields)
                if (StringUtils.isNotBlank(entry.name))
                    result.put(entry.name.toLowerCase(), entry.value);
        return result;
    }
}
