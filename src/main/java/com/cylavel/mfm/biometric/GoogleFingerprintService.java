/*
 * Authenticates with a plain OK/Cancel alert dialog. It is available only when both the base
 * availability check and ResourceConstants.fakeFingerprintEnabled are true. Each dialog is
 * recorded per activity so a lifecycle callback can cancel it when that activity pauses, which
 * reports a cancel to the listener.
 */
package com.cylavel.mfm.biometric;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.cylavel.common.android.ActivityLifecycleAdapter;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.UserProfile;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class GoogleFingerprintService extends FingerprintBiometricBase {
    static {
        // Registered only when the flag is on. On pause, every still-showing dialog of that
        // activity is cancelled, which fires its onCancel listener.
        if (ResourceConstants.fakeFingerprintEnabled)
            AppContextHolder.application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
                @Override
                public void onActivityPaused(Activity activity) {
                    Set<Dialog> dialogs = dialogsByActivity.get(activity);
                    if (dialogs != null) {
                        for (Dialog d : dialogs) if (d.isShowing()) d.cancel();
                    }
                }
            });
    }

    /**
     * Weak keys let an activity's entry disappear once the activity is garbage collected.
     */
    private static final Map<Activity, Set<Dialog>> dialogsByActivity = new WeakHashMap<>();

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && ResourceConstants.fakeFingerprintEnabled;
    }

    @Override
    protected void authenticateWith(String actionLabel, String actionButton, FingerprintServiceListener listener) {

        // OK reports success and Cancel reports a cancel. Cancelling the dialog, by back press or
        // the pause callback, also reports a cancel.
        final Dialog dialog = new AlertDialog.Builder(ResourceUtils.getActivity())
                .setTitle("Fingerprint")
                .setPositiveButton("OK", (dialog1, which) -> onPositiveClick(listener, dialog1, which))
                .setNegativeButton("Cancel", (dialog12, which) -> onNegativeClick(listener, dialog12, which))
                .setOnCancelListener(dialog13 -> listener.onCancel())
                .show();
        Set<Dialog> dsets = dialogsByActivity.get(ResourceUtils.getActivity());
        if (dsets == null) {
            dsets = new HashSet<>();
            dialogsByActivity.put(ResourceUtils.getActivity(), dsets);
        }
        dsets.add(dialog);
    }

    private static void onPositiveClick(FingerprintServiceListener listener, DialogInterface dialog, int which) {
        listener.onSuccess();
    }

    private static void onNegativeClick(FingerprintServiceListener listener, DialogInterface dialog, int which) {
        listener.onCancel();
    }

    @Override
    protected void startEnrollment(UserProfile user, Runnable success, Runnable cancel, Runnable error) {
    }

    /**
     * True, so the base enroll flow never calls startEnrollment, and disableOnSessionEnd leaves
     * users enabled.
     */
    @Override
    public boolean requiresUnlock() {
        return true;
    }

    @Override
    void authorize() {
    }
}
