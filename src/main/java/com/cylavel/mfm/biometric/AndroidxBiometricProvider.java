/*
 * Supplies the AndroidX BiometricPrompt variant of the key-store biometric login. Most overrides
 * return string or drawable resources, fixed analytics tags, or texts from the inherited settings;
 * authenticateWith drives the prompt itself. The static flag MfmApp.newFingerprintEnrolled links
 * the parts: the broadcast receiver sets it, runSafely checks it so it can clear the key and lock
 * instead of running work, and authorize clears it while recreating the key. Each authenticateWith
 * call sets activityScope, lifecycleCallbacks2 and authCallback, and releaseCallbacks releases the
 * first two when the prompt reports a result.
 */
package com.cylavel.mfm.biometric;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.cylavel.common.android.ActivityLifecycleAdapter;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ServiceRegistry;
import com.cylavel.common.android.UiUtils;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UserProfile;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.ArrayUtils;

import java.security.KeyStore;

public class AndroidxBiometricProvider extends KeyStoreBiometricBase {

    /**
     * On any broadcast it receives, starts a session, raises the new-enrollment flag that
     * runSafely and authorize read, and asks EltenixManager to refresh.
     */
    public static class FingerprintEnrolledReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MfmApp.startSession();
            MfmApp.newFingerprintEnrolled = true;
            ServiceRegistry.getInstance(EltenixManager.class).refresh();
        }
    }

    /**
     * Callback of the current prompt; it is kept in a field so that a prompt rebuilt for a
     * recreated activity reports to the same handlers.
     */
    private BiometricPrompt.AuthenticationCallback authCallback;
    /**
     * State object of the activity that opened the prompt. A newly created activity whose
     * getState() returns this same object gets a fresh prompt. releaseCallbacks sets it to null.
     */
    private com.cylavel.common.android.context.ActivityContext activityScope;
    /**
     * Lifecycle listener registered on the application for the life of a single prompt.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks2;

    @Override
    protected String getFeatureName() {
        return AndroidUtils.getString(R.string.biometricSetupPromptText);
    }

    @Override
    public boolean isAvailable() {
        // Only missing hardware counts as unavailable; a device that has the hardware but cannot
        // authenticate yet still reports true, while requiresUnlock demands a full success.
        BiometricManager biometricManager = BiometricManager.from(AppContextHolder.appContext);
        return biometricManager.canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
    }

    @Override
    public boolean isSupported() {
        return settings.biometricSupported;
    }

    @Override
    protected String getEnrollPrompt() {
        return AndroidUtils.getString(R.string.biometricSetupPromptTitle);
    }

    @Override
    protected String getEnrollAction() {
        return settings.biometricTexts.enrollAction;
    }

    @Override
    protected String getEnrollName() {
        return "AndroidxBiometric";
    }

    @Override
    protected String getEnrollMessage() {
        return settings.biometricTexts.enrollMessage;
    }

    @Override
    protected String getDescription() {
        return AndroidUtils.getString(R.string.biometricSigninTitle);
    }

    /**
     * Returns the drawable resource id of the padded biometric mask.
     */
    @Override
    public int getFailureLimit() {
        return R.drawable.mask_biometric_with_paddings;
    }

    /**
     * Returns the drawable resource id of the unpadded biometric mask.
     */
    @Override
    public int getLockoutThreshold() {
        return R.drawable.mask_biometric;
    }

    @Override
    public String getSummary() {
        return AndroidUtils.getString(R.string.quickLoginScanBiometricDialogTitle);
    }

    @Override
    public String getStatusKey() {
        return AndroidUtils.getString(R.string.biometricDisabledDescription);
    }

    @Override
    protected String getAnalyticsEvent() {
        return "ADV_UNIVERSAL_BIOMETRIC";
    }

    @Override
    public String getLabel() {
        return AndroidUtils.getString(R.string.biometricNewBiometricEnrolled);
    }

    @Override
    public String getHelpText() {
        return AndroidUtils.getString(R.string.biometricUpdateWarning);
    }

    @Override
    public String getErrorText() {
        return AndroidUtils.getString(R.string.settingsBiometricTitle);
    }

    @Override
    public String getSettingName() {
        return AndroidUtils.getString(R.string.settingsBiometricOnSummary);
    }

    @Override
    public String getPreferenceKey() {
        return AndroidUtils.getString(R.string.settingsBiometricOffSummary);
    }

    @Override
    protected String getEnableAction() {
        return "DISABLE_UNIVERSAL_BIOMETRIC";
    }

    @Override
    protected void setEnrolled(UserProfile userProfile, boolean enable) {
        userProfile.fingerprintEnabled = enable;
    }

    /**
     * True only when canAuthenticate reports BIOMETRIC_SUCCESS at the moment of the call.
     */
    @Override
    public boolean requiresUnlock() {
        return BiometricManager.from(com.cylavel.common.android.AppContextHolder.appContext).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    @Override
    protected String getAnalyticsSource() {
        return "POPUP_UNIVERSAL_BIOMETRIC";
    }

    @Override
    protected String getEnrollTitle() {
        return "ENROLL_BIOMETRICSCAN";
    }

    /**
     * Logs a not-enrolled analytics event, queues the failure callback, and shows a dialog with
     * the biometric-disabled text; its OK button opens the system security settings.
     */
    @Override
    protected void startEnrollment(UserProfile userProfile, Runnable successCallback, Runnable failureCallback, Runnable onDisabled) {
        Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                .put(AnalyticsMetaField.SCREEN, "ADV_FINGERPRINT")
                .put(AnalyticsMetaField.ACTION, "ENROLL_FINGERSCAN")
                .put(AnalyticsMetaField.RESULT_KEY, "FINGERPRINT_NOT_ENROLLED"));
        // The failure callback is queued before the dialog appears, so it runs once the current
        // activity is attached, whatever the user picks.
        AndroidUtils.getCurrentActivity().getState().runWhenAttached(failureCallback);
        new DialogBuilder() {
            @Override
            protected void onResult(Object tag) {
                // Only the OK button's tag opens the settings; any other result does nothing more.
                if (tag == OK_LABEL) {
                    AndroidUtils.getCurrentActivity().startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                }
            }
        }.setTag("Fingerprint Disabled Dialog").setMessage(getStatusKey())
                .addButton(AndroidUtils.getString(R.string.menuOK))
                .show();
    }

    @Override
    public String getKeyName() {
        return "AUTH_BIOMETRICSCAN";
    }

    @Override
    public int getPolicyMode() {
        return 2;
    }

    /**
     * Accepts the currently enrolled biometrics: clears the new-enrollment flag, deletes the
     * fingerprint_key entry from the Android key store, then calls createKey.
     */
    @Override
    void authorize() {
        MfmApp.newFingerprintEnrolled = false;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore instance must be loaded, here with a null parameter, before
            // entries can be deleted.
            keyStore.load(null);
            keyStore.deleteEntry("fingerprint_key");
        } catch (Exception e) {
            // Any key-store failure is only logged, so createKey still runs even when the old
            // entry could not be removed.
            LOG.e(e);
        }
        createKey();
    }

    /**
     * Shows a BiometricPrompt and routes its outcome to the listener. Cancel codes lead to
     * onCancel, other errors to onLockedOut and success to onSuccess; a failed match ends the
     * prompt only when the listener reports a lockout.
     */
    @Override
    protected void authenticateWith(String title, String action, FingerprintServiceListener listener) {
        // Any canAuthenticate result other than success skips the prompt, and the listener is
        // treated as locked out.
        if (BiometricManager.from(com.cylavel.common.android.AppContextHolder.appContext).canAuthenticate() != BiometricManager.BIOMETRIC_SUCCESS) {
            listener.onLockedOut();
            return;
        }

        activityScope = AndroidUtils.getCurrentActivity().getState();
        lifecycleCallbacks2 = new ActivityLifecycleAdapter() {

            // reattaches the callback when the prompting activity is recreated
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The shared state object, not the activity instance, identifies the prompting
                // screen after recreation; only a new prompt is built here, and authenticate is
                // not called again.
                if (activity instanceof EnhancedActivity && ((EnhancedActivity) activity).getState() == activityScope) {
                    new BiometricPrompt((FragmentActivity) activity, UiUtils.mainHandler::post, authCallback);
                }
            }
        };

        // One-slot array so the callback, which is created before the prompt, can reach the prompt
        // later to cancel it.
        final BiometricPrompt[] prompts = new BiometricPrompt[1];
        authCallback = new BiometricPrompt.AuthenticationCallback() {

            // Error codes treated as a user cancel: the negative button, a user cancel and a
            // system cancel.
            final int[] cancelCodes = { BiometricPrompt.ERROR_NEGATIVE_BUTTON, BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_CANCELED };

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Each of the three outcomes first unregisters the lifecycle listener and drops
                // activityScope.
                releaseCallbacks();
                if (ArrayUtils.contains(cancelCodes, errorCode)) {
                    Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                            .put(AnalyticsMetaField.SCREEN, "ADV_UNIVERSAL_BIOMETRIC")
                            .put(AnalyticsMetaField.ACTION, action)
                            .put(AnalyticsMetaField.RESULT_KEY, "USER_CANCEL"));
                    listener.onCancel();
                } else {
                    Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                            .put(AnalyticsMetaField.SCREEN, "ADV_UNIVERSAL_BIOMETRIC")
                            .put(AnalyticsMetaField.ACTION, action)
                            .put(AnalyticsMetaField.RESULT_KEY, "UNKNOWN_RESULT_CODE"));
                    // Any error code outside cancelCodes, a lockout for example, ends as
                    // onLockedOut.
                    listener.onLockedOut();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                releaseCallbacks();
                Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                        .put(AnalyticsMetaField.SCREEN, "ADV_UNIVERSAL_BIOMETRIC")
                        .put(AnalyticsMetaField.ACTION, action)
                        .put(AnalyticsMetaField.RESULT_KEY, "AUTHENTICATION_FAILED"));
                // A single failed match leaves the prompt open for another try; only when the
                // listener reports a lockout is the prompt cancelled and onLockedOut called.
                if(listener.isLockedOut()) {
                    prompts[0].cancelAuthentication();
                    listener.onLockedOut();
                }
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                releaseCallbacks();
                Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                        .put(AnalyticsMetaField.SCREEN, "ADV_UNIVERSAL_BIOMETRIC")
                        .put(AnalyticsMetaField.ACTION, action)
                        .put(AnalyticsMetaField.RESULT_KEY, "SUCCESS"));
                listener.onSuccess();
            }
        };
        // Passing mainHandler::post as the executor delivers every callback, and so every listener
        // call, on the main thread.
        prompts[0] = new BiometricPrompt(AndroidUtils.getCurrentActivity(), UiUtils.mainHandler::post, authCallback);
        prompts[0].authenticate(new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setConfirmationRequired(true)
                .setDescription(AndroidUtils.getText(R.string.biometric_description))
                .setNegativeButtonText(AndroidUtils.getText(R.string.cancel))
                .build());
        // Registered only after authenticate has been called; releaseCallbacks unregisters it on
        // the first result.
        AppContextHolder.appContext.registerActivityLifecycleCallbacks(lifecycleCallbacks2);
    }

    /**
     * Undoes the per-prompt setup that authenticateWith made.
     */
    private void releaseCallbacks() {
        AppContextHolder.appContext.unregisterActivityLifecycleCallbacks(lifecycleCallbacks2);
        activityScope = null;
    }

    /**
     * When the new-enrollment flag is set, the runnable is dropped and clearKeyAndLock runs once
     * the current activity is in the foreground. With no current activity, nothing happens at all.
     * Without the flag, the base class handles the runnable.
     */
    @Override
    void runSafely(Runnable runnable) {
        if (MfmApp.newFingerprintEnrolled) {
            final EnhancedActivity activity = AndroidUtils.getCurrentActivity();
            if (activity != null) {
                activity.getState().runWhenForeground(this::clearKeyAndLock);
            }
        } else {
            super.runSafely(runnable);
        }
    }
}
