/*
 * Static checks that decide whether BAM runs at all and which biometric status to report to it.
 */
package com.cylavel.mfm.bam;

import com.cylavel.bam.api.biometric.BiometricStatus;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.UserProfile;
import com.cylavel.mfm.biometric.BiometricFeatureController;
import com.cylavel.mfm.biometric.FingerprintAuthenticator;
import org.apache.commons.lang3.BooleanUtils;

public class BamStatuses {
    /**
     * Needs both the build flag and the server's bamEnabled flag; a null bamEnabled counts as
     * false.
     */
    public static boolean isBamEnabled() {
        return ResourceConstants.bamEnabled && BooleanUtils.isTrue(MfmApp.getServiceConfig().bamEnabled);
    }

    /**
     * Checks run in order and the first match wins. A FingerprintAuthenticator or an unavailable
     * controller gives NotSupported. Next, no device unlock requirement gives NotEnrolledOnDevice.
     * Otherwise the profile's enrollment chooses between Enrolled and NotEnrolledInApp.
     */
    public static BiometricStatus resolveBiometricStatus(BiometricFeatureController biometricController, UserProfile profile) {
        if (biometricController instanceof FingerprintAuthenticator || !biometricController.isAvailable()) {
            return BiometricStatus.NotSupported;
        }

        if (!biometricController.requiresUnlock()) {
            return BiometricStatus.NotEnrolledOnDevice;
        }

        return biometricController.isEnrolled(profile) ? BiometricStatus.Enrolled : BiometricStatus.NotEnrolledInApp;
    }
}
