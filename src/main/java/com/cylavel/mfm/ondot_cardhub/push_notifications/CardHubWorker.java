/*
 * Runs as a WorkManager worker doing the same SDK push handling as CardHubService, reporting its
 * outcome through a SettableFuture instead of a foreground service. startWork checks the feature
 * flag. It then either processes the input data at once, when the SDK manager is initialized, or
 * registers an init listener and feeds the institution config to the SDK, leaving the listener to
 * finish the future. The input Data is copied into a Bundle of string extras and wrapped as a
 * RemoteMessage. SDK init failures and processing errors show CardHubNotifier's fallback
 * notification; failed feature checks are only logged.
 */
package com.cylavel.mfm.ondot_cardhub.push_notifications;

import android.content.Context;
import android.os.Bundle;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.firebase.messaging.RemoteMessage;
import com.ondotsystems.mcs.sdk.CardAppSDK;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.NativeSdks;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.deep_linking.NativeSdkInitializationState;
import com.cylavel.mfm.ondot_cardhub.CardhubConfigs;
import com.cylavel.mfm.ondot_cardhub.OndotCardhubSdkManager;

/**
 * Class used to run deferred work for push notifications
 */
public class CardHubWorker extends ListenableWorker {

    private static final Logger2 LOGGER = Logger2.Companion.getLogger();

    public CardHubWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        // The future is returned at once but may be completed later by the init listener;
        // WorkManager waits on it.
        SettableFuture<ListenableWorker.Result> future = SettableFuture.create();
        MfmApp.startSession();
        // This check reads ResourceConstants, while initSdkThenProcess checks
        // CardhubConfigs.isFeatureEnabled before initializing.
        if (!ResourceConstants.ondotCardhubEnabled) {
            LOGGER.info("Ondot push: failed in startWork, ondot feature is not included");
            future.set(ListenableWorker.Result.failure());
            return future;
        }
        if (((OndotCardhubSdkManager) NativeSdks.ondotCardhubSdk.deepLinkHandler).initialized) {
            processPushMessage(getInputData(), future);
        } else {
            initSdkThenProcess(future);
        }
        return future;
    }

    void initSdkThenProcess(SettableFuture<ListenableWorker.Result> future) {
        if (CardhubConfigs.isFeatureEnabled()) {
            final InstitutionSettings settings = ResourceUtils.injector.getInstance(InstitutionSettings.class);
            // The listener is added before onParams so a state change reported during that call
            // still completes the future.
            NativeSdks.ondotCardhubSdk.deepLinkHandler.addInitListener(state -> onSdkInitialized(future, state));
            NativeSdks.ondotCardhubSdk.deepLinkHandler.onParams(CardhubConfigs.toConfigMap(settings.config));
        } else {
            LOGGER.info("Ondot push: failed in initSdk, feature is not eligible");
            future.set(ListenableWorker.Result.failure());
        }
    }

    private void onSdkInitialized(SettableFuture future, NativeSdkInitializationState state) {
        switch (state) {
            case INITIALIZED:
                processPushMessage(getInputData(), future);
                break;
            case FAILED_TO_INITIALIZE:
                LOGGER.info("Ondot push: failed in initSdk, failed to initialize");
                CardHubNotifier.showOndotNotification();
                future.set(ListenableWorker.Result.failure());
                break;
            // Other states leave the future pending until a later INITIALIZED or
            // FAILED_TO_INITIALIZE arrives.
            default:
                break;
        }
    }

    void processPushMessage(Data inputData, SettableFuture<ListenableWorker.Result> future) {
        LOGGER.info("Handling Ondot push");
        Bundle pushData = new Bundle();
        // Only string values carry over: Data.getString returns null for a key that holds another
        // type.
        for (String key : inputData.getKeyValueMap().keySet()) {
            pushData.putString(key, inputData.getString(key));
        }
        final OndotCardhubSdkManager sdkManager = (OndotCardhubSdkManager) NativeSdks.ondotCardhubSdk.deepLinkHandler;
        try {
            CardAppSDK.getInstance().onNotificationReceived(
                    getApplicationContext(),
                    CardHubNotifier.createLaunchIntent(),
                    new RemoteMessage(pushData),
                    sdkManager.dialogButtonListener);
            // Success is reported only after the SDK call returns without throwing.
            future.set(ListenableWorker.Result.success());
        } catch (Throwable t) {
            LOGGER.info("Ondot push: failed in processPush: ", t);
            CardHubNotifier.showOndotNotification();
            future.set(ListenableWorker.Result.failure());
        }
    }

}
