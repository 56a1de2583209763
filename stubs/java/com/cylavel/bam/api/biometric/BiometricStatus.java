// Stand-in for the BAM device-verification SDK, which can't be had here: it keeps the request values and posts them as JSON to the configured URL.
package com.cylavel.bam.api.biometric;

public enum BiometricStatus {
    NotSupported, NotEnrolledOnDevice, NotEnrolledInApp, Enrolled
}
