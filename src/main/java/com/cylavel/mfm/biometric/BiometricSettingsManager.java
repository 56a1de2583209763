/*
 * Holds the per-user biometric flags on UserProfile and saves them through EltenixManager after
 * each change. It also derives the feature status map reported to BiometricService from the
 * injected BiometricFeatureController.
 */
package com.cylavel.mfm.biometric;

import com.google.common.collect.ImmutableMap;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.UserProfile;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Keeps users' biometric settings and reports the feature statuses.
 */
@Singleton
public class BiometricSettingsManager {
    /**
     * Intent extra keys read by GoogleFpAuthenticationDialog for its listener, title and analytics
     * action.
     */
    static final String EXTRA_SERVICE_LISTENER = "SERVICE_LISTENER";
    public static final String EXTRA_TITLE = "TITLE";
    static final String EXTRA_ANALYTICS_ACTION = "COMPOUND_ANALYTICS_ACTION";

    @Inject
    protected EltenixManager persistence;
    @Inject
    private Provider<BiometricFeatureController> featureProvider;

    /**
     * Clears all three biometric flags and saves; the lockout path calls it when the threshold is
     * reached.
     */
    void resetState(UserProfile user) {
        user.fingerprintEnabled = false;
        user.requestBiometricOnStartup = false;
        user.biometricFailedAttempts = 0;
        persistence.save();
    }

    /**
     * When enrolling, it sets hasUserId and requests the startup prompt only if fingerprint wasn't
     * already enabled. After setEnrolled, the request is dropped again when the feature is
     * unsupported or fingerprintEnabled is still false.
     */
    void applyEnrollmentState(BiometricFeatureController feature, UserProfile user, boolean enrolled) {
        if (enrolled) {
            user.hasUserId = true;
            if (!user.fingerprintEnabled) {
                user.requestBiometricOnStartup = true;
            }
        }
        feature.setEnrolled(user, enrolled);
        if (!featureProvider.get().isSupported() || !user.fingerprintEnabled) {
            user.requestBiometricOnStartup = false;
        }
        persistence.save();
    }

    public Map<BiometricService.BiometricFeature, BiometricService.BiometricFeatureStatus> getFeatureStatuses(UserProfile profile) {
        return ImmutableMap.of(BiometricService.BiometricFeature.FINGER_PRINT, statusOf(featureProvider.get(), profile));
    }

    /**
     * Availability comes first: an unavailable feature is DISABLED even for an enrolled user.
     */
    private static BiometricService.BiometricFeatureStatus statusOf(BiometricFeatureController feature, UserProfile profile) {
        return !feature.isAvailable() ? BiometricService.BiometricFeatureStatus.DISABLED :
                feature.isEnrolled(profile) ? BiometricService.BiometricFeatureStatus.ENABLED
                        : BiometricService.BiometricFeatureStatus.AVAILABLE;
    }
}
