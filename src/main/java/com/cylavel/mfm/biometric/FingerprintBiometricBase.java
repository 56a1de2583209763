/*
 * Fills in the fingerprint flavour of the keystore-backed biometric feature: analytics names,
 * action keys, drawable ids and the localized strings the dialogs show. It also sets the rule that
 * the feature is supported only when it is available and the institution settings allow
 * fingerprint. Enrollment state lives in UserProfile.fingerprintEnabled. The nested
 * UnavailableFingerprintBiometric turns every prompt and enrollment into a no-op and reports the
 * feature as unavailable.
 */
package com.cylavel.mfm.biometric;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.UserProfile;
import com.cylavel.ofxclmobile.R;

public abstract class FingerprintBiometricBase extends KeyStoreBiometricBase {

    @Override
    protected String getAnalyticsEvent() {
        return "ADV_FINGERPRINT";
    }

    @Override
    protected String getAnalyticsSource() {
        return "POPUP_FINGERPRINT_ENABLING";
    }

    /**
     * Both conditions are needed: availability comes from ResourceConstants here or from a
     * subclass override, and permission comes from settings.fingerprintAllowed.
     */
    @Override
    public boolean isSupported() {
        return isAvailable() && settings.fingerprintAllowed;
    }

    @Override
    protected String getEnrollAction() {
        return settings.fingerprint.enrollAction;
    }

    @Override
    protected String getEnableAction() {
        return "DISABLE_FINGERSCAN";
    }

    @Override
    protected String getEnrollTitle() {
        return "ENROLL_FINGERSCAN";
    }

    @Override
    protected String getEnrollName() {
        return "Fingerprint";
    }

    /**
     * BiometricLoginController stores this value as its pending result after a successful prompt.
     */
    @Override
    public int getPolicyMode() {
        return 1;
    }

    @Override
    public String getKeyName() {
        return "AUTH_FINGERSCAN";
    }

    /**
     * Returns a drawable id; BiometricLoginController.buildState uses it as the sign-in icon.
     */
    @Override
    public int getFailureLimit() {
        return R.drawable.mask_fingerprint;
    }

    @Override
    public int getLockoutThreshold() {
        return R.drawable.mask_fingerprint_logo;
    }

    @Override
    public boolean isAvailable() {
        return ResourceConstants.fingerprintEnabled;
    }

    /**
     * The field written here is the same one that isEnrolled, buildState and getStateCode read
     * back.
     */
    @Override
    protected void setEnrolled(UserProfile userProfile, boolean value) {
        userProfile.fingerprintEnabled = value;
    }

    @Override
    protected String getFeatureName() {
        return ResourceUtils.getString(R.string.fingerprintSetupPromptText);
    }

    @Override
    protected String getEnrollPrompt() {
        return ResourceUtils.getString(R.string.fingerprintSetupPromptTitle);
    }

    @Override
    public String getStatusKey() {
        return ResourceUtils.getString(R.string.fingerprintDisabledDescription);
    }

    @Override
    protected String getEnrollMessage() {
        return settings.fingerprint.enrollMessage;
    }

    @Override
    protected String getDescription() {
        return ResourceUtils.getString(R.string.fingerprintSigninTitle);
    }

    @Override
    public String getSummary() {
        return ResourceUtils.getString(R.string.quickLoginScanFingerDialogTitle);
    }

    @Override
    public String getLabel() {
        return ResourceUtils.getString(R.string.fingerprintNewFingerprintEnrolled);
    }

    @Override
    public String getErrorText() {
        return ResourceUtils.getString(R.string.settingsFingerprintTitle);
    }

    @Override
    public String getSettingName() {
        return ResourceUtils.getString(R.string.settingsFingerprintOnSummary);
    }

    @Override
    public String getPreferenceKey() {
        return ResourceUtils.getString(R.string.settingsFingerprintOffSummary);
    }

    @Override
    public String getHelpText() {
        return ResourceUtils.getString(R.string.fingerprintUpdateWarning);
    }

    /**
     * Because isAvailable is false, the KeyStoreBiometricBase constructor never creates lifecycle
     * callbacks, and isSupported is false for every user.
     */
    public static class UnavailableFingerprintBiometric extends FingerprintBiometricBase {

        private boolean trackedUnavailable;

        @Override
        protected void startEnrollment(UserProfile profile, Runnable success, Runnable error, Runnable failure) {
            //no-op
        }

        @Override
        void authorize() {
            //no-op
        }

        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public boolean requiresUnlock() {
            return false;
        }

        @Override
        protected void authenticateWith(String title, String event, FingerprintServiceListener listener) {
            //no-op
        }

        @Override
        public void onSessionEnd() {
            super.onSessionEnd();
            // trackedUnavailable limits the not-available event to once per instance, and it is
            // logged only when a last logged-in user exists.
            if (!trackedUnavailable && dataStore.getLastLoggedUser() != null) {
                Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                        .put(AnalyticsMetaField.SCREEN, "ADV_FINGERPRINT")
                        .put(AnalyticsMetaField.ACTION, "ENROLL_FINGERSCAN")
                        .put(AnalyticsMetaField.RESULT_KEY,
                                "FINGERPRINT_NOT_AVAILABLE"));
                trackedUnavailable = true;
            }
        }

    }
}
