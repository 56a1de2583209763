/*
 * Fetches the member's feature settings from the middleware, hands them to the injected settings
 * registry, and reads or records whether a feature's agreement has been accepted. Each load call
 * fetches JSON (a GET for the initial set, a POST naming one feature for a deferred set) and maps
 * it to a response type. It then passes the response through handleResponse, which throws
 * ClientMessageException with the server message unless the severity is "Info". Only when that
 * check passes is the registry update handed to AndroidUtils.runOnMainThreadAndWait. The agreement
 * methods do not go through that severity check.
 */
package com.cylavel.mfm.user_settings;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.user_settings.json.DeferredSettingsByFeatureResponse;
import com.cylavel.mfm.user_settings.json.FeatureAgreementGetStatusResponse;
import com.cylavel.mfm.user_settings.json.FeatureAgreementSetStatusRequest;
import com.cylavel.mfm.user_settings.json.FeatureAgreementStatus;
import com.cylavel.mfm.user_settings.json.InitialSettingsResponse;

import javax.inject.Inject;

import org.json.JSONArray;

@MemberScoped
public class UserSettingsService extends MfmBaseRequest {

    @Inject
    private UserSettingsService() {
        super("UserSettingsService");
    }

    /**
     * Registry that receives the settings lists once a load call's response passes the severity
     * check.
     */
    @Inject
    private FeatureSettingsRegistry2 settingsStore;

    public void loadInitialSettings() {
        applyInitialSettings(fromJsonNode(getString(null, "InitialSettings"), InitialSettingsResponse.class));
    }

    public void loadDeferredSettings(String featureId) {
        // The single id is wrapped in a JSON array under "FeatureIds", so each call requests the
        // deferred settings of exactly one feature.
        JSONArray featureIds = new JSONArray();
        featureIds.put(featureId);
        applyDeferredSettings(fromJsonNode(postJson(null, "DeferredSettingsByFeature", new JsonBuilder()
                .putArray("FeatureIds", featureIds)), DeferredSettingsByFeatureResponse.class));
    }

    public FeatureAgreementStatus getFeatureAgreementStatus(String featureId) {
        // Only the status field is returned; the response's severity is not checked here, unlike
        // in the load methods.
        return fromJsonNode(getString(null, "FeatureAgreement/GetStatus?FeatureId=" + featureId),
                FeatureAgreementGetStatusResponse.class).status;
    }

    public void setFeatureAgreementStatus(String featureId, FeatureAgreementStatus status) {
        FeatureAgreementSetStatusRequest request = new FeatureAgreementSetStatusRequest();
        request.featureId = featureId;
        request.status = status;

        // The reply to this POST is neither read nor checked for severity.
        postJson(null, "FeatureAgreement/SetStatus", toJsonObject(request));
    }

    private void applyInitialSettings(final InitialSettingsResponse response) {
        handleResponse(response, new Runnable() {
            @Override
            public void run() {
                settingsStore.applyInitialSettings(response.settings);
            }
        });
    }

    private void applyDeferredSettings(final DeferredSettingsByFeatureResponse response) {
        handleResponse(response, new Runnable() {
            @Override
            public void run() {
                settingsStore.applyDeferredSettings(response.settings);
            }
        });
    }

    private void handleResponse(MwResponse response, Runnable runnable) {
        // equalsIgnoreCase is called on the literal, so a null severity fails the check and throws
        // instead of causing a NullPointerException.
        if (!"Info".equalsIgnoreCase(response.messageSeverity)) {
            throw new ClientMessageException(response.message);
        }
        // Reached only for "Info" responses, so the registry never sees settings from an error
        // reply.
        AndroidUtils.runOnMainThreadAndWait(runnable);
    }
}
