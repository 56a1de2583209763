/*
 * Wraps one BamSdk instance and forwards each fluent with* setter to it, returning the same
 * builder so callers can chain configuration and then call verifyUser, obtainBamKey,
 * getBiometricStatus or updateBiometricStatus on that SDK. All configuration lives in the SDK
 * object; the builder keeps no copies of the values. The static initializeSdk guards a one-time
 * SDK initialization with a flag shared by every builder in the process. Only create() attaches an
 * SDK; a builder from createEmpty() has a null bamSdk, so its instance methods have nothing to
 * forward to.
 */
package com.cylavel.mfm.bam;

import android.content.Context;
import android.location.Location;

import com.cylavel.bam.BamSdk;
import com.cylavel.bam.api.biometric.BiometricStatus;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.iws.IwsScoped;
import com.cylavel.mfm.location.LocationSource;

@IwsScoped
public class BamRequestBuilder {
    /**
     * Shared by all builders and set once in initializeSdk; after that, further initializeSdk
     * calls do nothing.
     */
    private static boolean initialized;

    private BamSdk bamSdk;

    /**
     * Leaves bamSdk null; this is the constructor createEmpty() uses.
     */
    BamRequestBuilder() {

    }

    private BamRequestBuilder(BamSdk bamSdk) {
        this.bamSdk = bamSdk;
    }

    public BamRequestBuilder withUrl(String url) {
        bamSdk.setUrl(url);

        return this;
    }

    public BamRequestBuilder withTenantId(String tenantId) {
        bamSdk.setTenantId(tenantId);

        return this;
    }

    public BamRequestBuilder withUserId(String userId) {
        bamSdk.setUserId(userId);

        return this;
    }

    public BamRequestBuilder withInstallationId(String installationId) {
        bamSdk.setInstallationId(installationId);

        return this;
    }

    public BamRequestBuilder withCorrelationId(String correlationId) {
        bamSdk.setCorrelationID(correlationId);

        return this;
    }

    public BamRequestBuilder withDeviceId(String deviceId) {
        bamSdk.setDeviceId(deviceId);

        return this;
    }

    public BamRequestBuilder withPushToken(String token) {
        bamSdk.setPushToken(token);

        return this;
    }

    public BamRequestBuilder withPushNonce(String nonce) {
        bamSdk.setPushNonce(nonce);

        return this;
    }

    public BamRequestBuilder withBiometricStatus(BiometricStatus biometricStatus) {
        bamSdk.setBiometricStatus(biometricStatus);

        return this;
    }

    public BamRequestBuilder withRequestToken(String token) {
        bamSdk.setRequestToken(token);

        return this;
    }

    public BamRequestBuilder withRequestUserId(String userId) {
        bamSdk.setRequestUserId(userId);

        return this;
    }

    public String obtainBamKey(Context context) {
        return bamSdk.obtainBamKey(context);
    }

    public BiometricStatus getBiometricStatus() {
        return bamSdk.getBiometricStatus();
    }

    /**
     * Reads the last known location from the registered LocationSource. Coordinates are passed as
     * decimal strings, so a latitude of 40.5 becomes "40.5". When no location is known, the
     * coordinates are not set on this call and verification still runs.
     */
    public void verifyUser(Context context) {
        Location location = ResourceUtils.ServiceRegistry.getInstance(LocationSource.class).getLastLocation();

        if (location != null) {
            bamSdk.setLatitude(String.valueOf(location.getLatitude()));
            bamSdk.setLongitude(String.valueOf(location.getLongitude()));
        }

        bamSdk.verifyUser(context);
    }

    public void updateBiometricStatus(Context context) {
        bamSdk.updateBiometricStatus(context);
    }

    public static void initializeSdk(Context context) {
        if (!initialized) {
            // The flag is set before the SDK call, so if initialize throws, later calls will not
            // try again.
            initialized = true;
            BamSdk.Companion.initialize(context);
        }
    }

    public static BamRequestBuilder create() {
        return new BamRequestBuilder(new BamSdk());
    }

    public static BamRequestBuilder createEmpty() {
        return new BamRequestBuilder();
    }
}
