/*
 * Reports the status of biometric features through the inherited postJson. Each BiometricFeature
 * and BiometricFeatureStatus constant carries the string sent for it, and reportFeatureStatuses
 * turns a map of them into a BioFeatures array posted to Control on the injected executor.
 */
package com.cylavel.mfm.biometric;

import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.http.RequestInterceptor;
import com.cylavel.mfm.MfmBaseRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.inject.Inject;

public abstract class BiometricService extends MfmBaseRequest {
    private static final Logger2 logger = Logger2.LogFactory.getLogger();

    public enum BiometricFeature {
        FINGER_PRINT("FingerPrint");

        final String featureName;

        BiometricFeature(String featureName) {
            this.featureName = featureName;
        }
    }

    public enum BiometricFeatureStatus {
        AVAILABLE("Available"),
        ENABLED("Enabled"),
        DISABLED("Disabled");

        final String status;

        BiometricFeatureStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Set by injection after construction; it must be in place before reportFeatureStatuses is
     * called.
     */
    @Inject
    private Executor executor;

    BiometricService(RequestInterceptor interceptor) {
        super("BiometricService", interceptor);
    }

    BiometricService() {
        super("BiometricService");
    }

    /**
     * Returns at once while the post runs on the executor; any Throwable there is logged and
     * swallowed, so the caller never learns of a failure. The map is read later on the executor
     * thread. Example: FINGER_PRINT mapped to ENABLED becomes BioFeatures: [{Feature: FingerPrint,
     * Status: Enabled}], and an empty map posts an empty array.
     */
    public void reportFeatureStatuses(Map<BiometricFeature, BiometricFeatureStatus> statuses) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Collection<JsonBuilder> list = new ArrayList<>();
                    for(Map.Entry<BiometricFeature, BiometricFeatureStatus> entry : statuses.entrySet()) {
                        list.add(new JsonBuilder()
                                .putString("Feature", entry.getKey().featureName)
                                .putString("Status", entry.getValue().status));
                    }
                    postJson(null, "Control", new JsonBuilder().putObjects("BioFeatures", list));

                } catch (Throwable t) {
                    logger.e(t);
                }
            }
        });
    }
}
