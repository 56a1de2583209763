/*
 * Runs runtime permission requests for an activity or, when a fragment screen is injected, for
 * that fragment, and sends each outcome back to the same owner. A request is stored under its
 * request code in a scoped state object until the platform result arrives. onPermissionsResult
 * then checks every permission again and may show a snackbar offering to retry or to open app
 * settings. It always posts the result. A return from the settings screen arrives through
 * onActivityResult, which runs the check again for the code saved when settings were opened.
 */
package com.cylavel.mfm.ui;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.FragmentRecordScoped;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.commons.collections4.CollectionUtils;

class PermissionHandler {

    /**
     * Request code used only for launching the app settings screen; onActivityResult recognises
     * the return by it.
     */
    private final static int REQUEST_CODE_SETTINGS = LangUtils.nextShortId();

    private static class PermissionRequest {
        final Object argument;
        final String[] permissions;
        final int messageResId;
        final boolean showAllowAction;
        final boolean showSettingsAction;
        final boolean indefinite;

        PermissionRequest(Object argument, String[] permissions, int messageResId, boolean indefinite, boolean showAllowAction, boolean showSettingsAction) {
            this.argument = argument;
            this.messageResId = messageResId;
            this.permissions = permissions;
            this.showAllowAction = showAllowAction;
            this.showSettingsAction = showSettingsAction;
            this.indefinite = indefinite;
        }
    }

    /**
     * Holds the requests waiting for a platform result, keyed by request code, plus the code to
     * check again after the settings screen closes.
     */
    private static class PermissionState {
        final Map<Integer, PermissionRequest> pendingRequests = new HashMap<>();
        int pendingRequestCode;
    }

    @RecordScoped
    private static class RecordPermissionState extends PermissionState {

    }

    @FragmentRecordScoped
    private static class FragmentPermissionState extends PermissionState {

    }

    @Nonnull
    private final MfmActivity activity;

    @Nullable
    private final MfmFragment screen;

    private final PermissionState state;

    @Inject
    private PermissionHandler(MfmActivity activity, @Nullable MfmFragment screen,
                              Provider<RecordPermissionState> recordPermissionStateProvider,
                              Provider<FragmentPermissionState> fragmentPermissionStateProvider) {
        this.activity = activity;
        this.screen = screen;
        // Activity-level handlers use the record-scoped state, fragment-level ones the
        // fragment-record-scoped state.
        this.state = screen == null ? recordPermissionStateProvider.get() : fragmentPermissionStateProvider.get();
    }

    void requestPermissions(int requestCode, Object argument, int messageResId, boolean indef, boolean showAllowAction, boolean showSettingsAction, String... permissions) {
        // When everything is already granted, no system dialog is shown and nothing is stored; the
        // owner is told through the deferred delivery path.
        if (AndroidUtils.hasAllPermissions(permissions)) {
            notifyGranted(requestCode, argument);
            return;
        }
        // A permission missing from the manifest cannot be granted at runtime, so only a long
        // snackbar is shown and no result is delivered.
        if (!CollectionUtils.containsAll(ResourceUtils.declaredPermissions, Arrays.asList(permissions))) {
            createSnackbar(R.string.permissionsAreNotDeclaredInManifestMessage, Snackbar.LENGTH_LONG)
                    .show();
            return;
        }

        // A repeated code replaces the earlier entry. Entries are not removed here, so the request
        // can be found again after a trip to settings.
        state.pendingRequests.put(requestCode, new PermissionRequest(argument, permissions, messageResId, indef, showAllowAction, showSettingsAction));
        if (screen == null) {
            activity.requestPermissions(permissions, requestCode);
        } else {
            screen.requestPermissions(permissions, requestCode);
        }
    }

    void onPermissionsResult(int requestCode) {
        PermissionRequest request = state.pendingRequests.get(requestCode);
        // Codes with no stored request are ignored.
        if (request == null) return;

        final List<String> list = new ArrayList<>();
        boolean showSettings = false;
        for (String permission : request.permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(AppContextHolder.context, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
                // A denied permission with no rationale to show will not be offered by the system
                // dialog again, so the settings action is chosen instead.
                if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    showSettings = true;
                }
            }
        }
        if (CollectionUtils.isEmpty(list)) {
            notifyGranted(requestCode, request.argument);
        } else {
            // When neither branch below matches, this snackbar is built but never shown.
            Snackbar snackbar = createSnackbar(request.messageResId, request.indefinite ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
            // The settings action takes priority over the Allow action when any denied permission
            // had no rationale.
            if (showSettings && request.showSettingsAction) {
                snackbar.setAction(R.string.permissionsOpenApplicationDetailsSettings, v -> onOpenSettingsClick(requestCode, v));
                snackbar.show();
            } else if (request.showAllowAction) {
                // The retry asks again only for the permissions still denied, under the same code
                // and options, and replaces the stored request with that smaller set.
                snackbar.setAction(R.string.permissionsAllow, v -> retryRequest(requestCode, request, list, v));
                snackbar.show();
            }
        }
        // The outcome is reported in every case, also when a snackbar was shown
        postToMainThread(() -> proceedWithPermissions(requestCode, request, list));
    }

    private void onOpenSettingsClick(int requestCode, View v) {
        // Saved so that onActivityResult knows which request to check again when settings returns.
        this.state.pendingRequestCode = requestCode;
        if (this.screen == null) {
            this.activity.startActivityForResult(AndroidUtils.appSettingsIntent, REQUEST_CODE_SETTINGS);
        } else {
            this.screen.startActivityForResult(AndroidUtils.appSettingsIntent, REQUEST_CODE_SETTINGS);
        }
    }

    private void retryRequest(int requestCode, PermissionRequest request, List<String> list, View v) {
        requestPermissions(
                requestCode, request.argument,
                request.messageResId, request.indefinite,
                request.showAllowAction, request.showSettingsAction,
                list.toArray(new String[0]));
    }

    private void proceedWithPermissions(int requestCode, PermissionRequest request, List<String> permissionsToRequest) {
        if (this.screen == null) {
            this.activity.onPermissionsGranted(
                    requestCode, request.argument,
                    request.permissions,
                    permissionsToRequest);
        } else {
            this.screen.onEventWithArgs(requestCode, request.argument,
                    request.permissions, permissionsToRequest);
        }
    }

    boolean onActivityResult(int requestCode) {
        if (requestCode == REQUEST_CODE_SETTINGS) {
            // Example: request 7 is denied, settings is opened, and on return the settings code
            // matches, so request 7's permissions are checked again and may show the snackbar once
            // more.
            onPermissionsResult(state.pendingRequestCode);
            return true;
        }
        return false;
    }

    private void notifyGranted(final int requestCode, Object argument) {
        // Grant callbacks go through the same deferred path as denial results instead of running
        // inline.
        postToMainThread(() -> deliverResult(requestCode, argument));
    }

    private void deliverResult(int requestCode, Object argument) {
        if (screen == null) {
            activity.onPermissionResult(requestCode, argument);
        } else {
            screen.onEvent(requestCode, argument);
        }
    }

    private void postToMainThread(Runnable runnable) {
        this.activity.getActivityContext().runWhenAttached(runnable);
    }

    private Snackbar createSnackbar(int messageResId, int length) {
        return makeSnackbar(
                screen == null ? activity.getContentRoot() : screen.getView(),
                AndroidUtils.fromHtml(MfmApp.formatString(ResourceUtils.getString(messageResId))),
                length);
    }

    static Snackbar makeSnackbar(@Nonnull final View view, @Nonnull final CharSequence text, final int duration) {
        final Snackbar snackbar = Snackbar.make(view, text, duration);
        // Gives the snackbar view a plain AccessibilityDelegateCompat in place of its own
        // delegate.
        ViewCompat.setAccessibilityDelegate(snackbar.getView(), new AccessibilityDelegateCompat());
        return snackbar;
    }
}
