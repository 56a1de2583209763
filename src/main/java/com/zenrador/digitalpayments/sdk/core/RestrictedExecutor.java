/*
 * Gates a RestrictedOperation behind an Android runtime permission, calling exactly one of its
 * granted or denied handlers before returning.
 */
package com.zenrador.digitalpayments.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

final class RestrictedExecutor {
    /**
     * One fixed request code is used for every permission request made here.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x5d50;

    private RestrictedExecutor() {
    }

    /**
     * Runs the operation when the permission is held. Otherwise the permission is asked for (when the
     * context is an activity) and the request is answered as denied. When the page is to justify the
     * permission first and the system says a justification is due, it is not asked for yet.
     */
    static void executeWithPermission(final String permission,
                                      final RestrictedOperation operation,
                                      final Context context,
                                      final boolean isProvideJustification) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            operation.onPermissionGranted();
            return;
        }
        // Without an activity the system permission prompt cannot be shown, so the operation is
        // answered as denied without asking.
        if (!(context instanceof Activity)) {
            operation.onPermissionDenied();
            return;
        }
        Activity activity = (Activity) context;
        if (!isProvideJustification || !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
        // Denied is reported even when the prompt was just shown, because requestPermissions
        // returns before the user answers.
        operation.onPermissionDenied();
    }
}
