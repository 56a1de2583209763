/*
 * Starts the wearable background work by sending action intents to WearableService through the
 * application context. Nothing is registered unless both the global resource flag and the service
 * configuration allow wearables. After registration, the per-institution flag decides whether
 * accounts are also loaded. Turning that flag off saves the setting and clears the posted
 * notifications.
 */
package com.cylavel.mfm.wear;

import android.content.Intent;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ResourceConstants;

public class WearableHelper {
    private WearableHelper() {}

    public static boolean isWearableEnabled() {
        return ResourceConstants.wearEnabled
                && MfmApp.getServiceConfig().wearableSupported;
    }

    public static void startWearableSync() {
        if (isWearableEnabled()) {
            Intent registerIntent = new Intent(ResourceUtils.getAppContext(), WearableService.class);
            registerIntent.setAction(WearableService.ACTION_REGISTER);
            ResourceUtils.getAppContext().startService(registerIntent);
            // Registration runs whenever wearables are supported. Account loading also needs the
            // institution-level opt-in, and the two intents are sent in this order.
            if (MfmApp.getInstitution().wearEnabled) {
                Intent loadIntent = new Intent(ResourceUtils.getAppContext(), WearableService.class);
                loadIntent.setAction(WearableService.ACTION_LOAD_ACCOUNTS);
                ResourceUtils.getAppContext().startService(loadIntent);
            }
        }
    }

    public static void setWearableEnabled(InstitutionSettings institution, boolean enabled) {
        institution.wearEnabled = enabled;
        // The setting is saved on every call, whether enabling or disabling, and this method does
        // not check isWearableEnabled. Only disabling also sends ACTION_REMOVE_ALL.
        AppState.cacheRefresher.save();
        if (!institution.wearEnabled) {
            Intent intent = new Intent(ResourceUtils.getAppContext(), WearableService.class);
            intent.setAction(WearableService.ACTION_REMOVE_ALL);
            ResourceUtils.getAppContext().startService(intent);
        }
    }
}
