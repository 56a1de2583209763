/*
 * Fingerprint feature backed by the platform FingerprintManager, which is looked up once per class
 * load. Prompts open GoogleFpAuthenticationDialog with the listener wrapped in the Intent. A
 * device without enrolled fingerprints gets a dialog that points to the security settings.
 * authorize creates the keystore key.
 */
package com.cylavel.mfm.biometric;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ParcelableWrapper;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.UserProfile;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.ofxclmobile.R;

public class FingerprintManagerBiometric extends FingerprintBiometricBase {

    private static FingerprintManager fingerprintManager;

    static {
        // A failed lookup is logged and leaves fingerprintManager null, which isAvailable treats
        // as unavailable.
        try {
            fingerprintManager = AppContextHolder.application.getSystemService(FingerprintManager.class);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    @Override
    public boolean isAvailable() {
        // Needs the parent's flag, a manager and detected hardware; the null check comes before
        // isHardwareDetected is called.
        return super.isAvailable()
               && fingerprintManager != null
               && fingerprintManager.isHardwareDetected();
    }

    @Override
    public boolean requiresUnlock() {
        return fingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    protected void authenticateWith(String title, String event, FingerprintServiceListener listener) {
        // ParcelableWrapper lets the listener object travel in the Intent extras to the dialog
        // activity.
        Intent intent = new Intent(AppContextHolder.application, GoogleFpAuthenticationDialog.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("SERVICE_LISTENER", new ParcelableWrapper(listener));
        intent.putExtra("COMPOUND_ANALYTICS_ACTION", event);
        ResourceUtils.getActivity().startActivity(intent);
    }

    @Override
    protected void startEnrollment(UserProfile profile, Runnable workflow, Runnable cancellation, Runnable rejected) {
        Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                .put(AnalyticsMetaField.SCREEN, "ADV_FINGERPRINT")
                .put(AnalyticsMetaField.ACTION, "ENROLL_FINGERSCAN")
                .put(AnalyticsMetaField.RESULT_KEY, "FINGERPRINT_NOT_ENROLLED"));
        // The cancellation Runnable is queued on the activity's pending actions before the dialog
        // appears; only the OK button opens Settings.ACTION_SECURITY_SETTINGS.
        ResourceUtils.getActivity().getPendingActions().add(cancellation);
        new DialogBuilder() {
            @Override
            protected void onResult(Object button) {
                if (button == OK_LABEL) {
                    ResourceUtils.getActivity().startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                }
            }
        }.setTag("Fingerprint Disabled Dialog")
                .setMessage(getStatusKey())
                .addButton(ResourceUtils.getString(R.string.menuOK))
                .show();
    }

    @Override
    void authorize() {
        createKey();
    }
}
