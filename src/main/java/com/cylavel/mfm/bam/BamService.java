/*
 * Registers this device's BAM key with the server. registerAsync submits registerDevice to the
 * injected executor. That method reads the key and the biometric status from the injected
 * BamRequestBuilder, wraps them in a KeyRegisterRequest and posts it to "Register".
 */
package com.cylavel.mfm.bam;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.auth.json.KeyRegisterRequest;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

@MemberScoped
public class BamService extends MfmBaseRequest {
    @Inject
    private BamRequestBuilder bamRequestBuilder;

    @Inject
    private ExecutorService executor;

    @Inject
    private BamService() {
        super("BamService");
    }

    private KeyRegisterRequest buildRegisterRequest(String userPublicKey, String biometricStatus) {
        KeyRegisterRequest request = new KeyRegisterRequest();

        request.userPublicKey = userPublicKey;
        request.biometricStatus = biometricStatus;

        return request;
    }

    private String registerDevice() {
        // The status travels as its enum constant name, for example "Enrolled".
        KeyRegisterRequest request = buildRegisterRequest(
                bamRequestBuilder.obtainBamKey(ResourceUtils.currentContext()),
                bamRequestBuilder.getBiometricStatus().name()
        );

        return postObject(null, "Register", request);
    }

    public void registerAsync() {
        // The returned Future is dropped, so the caller never sees the posted result or any
        // exception it throws.
        executor.submit(() -> registerDevice());
    }
}
