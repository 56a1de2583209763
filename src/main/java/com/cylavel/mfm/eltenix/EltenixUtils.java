package com.cylavel.mfm.eltenix;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.RemoteMessage;
import com.eltenix.nudge.d;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.settings.SettingsSwitch;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.BooleanUtils;

public class EltenixUtils {
    public static boolean isEltenixEnabled() {
        return ResourceConstants.eltenixPushNotificationsEnabled;
    }

    public static boolean hasAccountFlag() {
        return
                BooleanUtils.isTrue(MfmApp.getServiceConfig().accountFlag);
    }

    /**
     * Eltenix counts as active only when the build resource turns it on and the service config's
     * account flag is true; a null flag counts as false.
     */
    public static boolean isEltenixActive() {
        return isEltenixEnabled() && hasAccountFlag();
    }

    /**
     * Returns true if the app needs a background location permission, otherwise return false.
     */
    public static boolean needsBackgroundLocation() {
        return
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        isEltenixActive() &&
                        !AndroidUtils.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /**
     * Builds and starts the nudge only when Eltenix is enabled in resources; subscription is
     * requested only when the account flag, the user preference and system notification permission
     * all allow it.
     */
    public static void showNudge(MfmActivity activity) {
        if (isEltenixEnabled()) {
            EltenixNudgeListener listener = new EltenixNudgeListener();
            new d.b()
                    .a(activity)
                    .a(AppContextHolder.appContext)
                    .c(ResourceUtils.getString(R.string.eltenixApiKey))
                    .b(ResourceUtils.getString(R.string.eltenixNotificationTitle))
                    .a(ResourceUtils.getString(R.string.eltenixNotificationMessage))
                    .b(1)
                    .b(false)
                    .c(false)
                    .a(MfmUtils.resolveDrawable("mask_eltenix_notification_small", R.drawable.mask_notification_small))
                    .a(hasAccountFlag() && isNotificationPreferenceOn() && NotificationManagerCompat.from(activity).areNotificationsEnabled())
                    .a((d.c) listener)
                    .a((d.a) listener)
                    .a();
        }
    }

    /**
     * A choice the user made this session wins; until one is made, falls back to the service
     * config's notification preference.
     */
    public static boolean isNotificationPreferenceOn() {
        return MfmApp.eltenixTurnedOn != null ? MfmApp.eltenixTurnedOn : MfmApp.getServiceConfig().notificationPrefs.enabled;
    }

    /**
     * Refreshes the Eltenix manager only when the value differs from the stored choice, so repeated
     * toggles do not refresh twice; null never equals, so the first call always refreshes.
     */
    public static void setNotificationsEnabled(MfmActivity activity, boolean value) {
        if (!Boolean.valueOf(value).equals(MfmApp.eltenixTurnedOn)) {
            MfmApp.eltenixTurnedOn = value;
            ResourceUtils.injector.getInstance(EltenixManager.class).refresh();
        }

        // The snackbar and nudge run on every call, even when the value did not change.
        activity.showSnackbar(ResourceUtils.getString(value ? R.string.eltenixNotificationEnabledMessage : R.string.eltenixNotificationDisabledMessage));
        showNudge(activity);
    }

    public static void enableNotifications(final MfmActivity activity, final SettingsSwitch settingsSwitch) {
        if (ViewScope.isToggledOn()) {
            if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                setNotificationsEnabled(activity, true);
            } else {
                final CharSequence okParam = ResourceUtils.getText(R.string.permissionsOpenApplicationDetailsSettings);
                DialogBuilder dialog = new DialogBuilder() {
                    @Override
                    protected void onResult(Object o) {
                        // Checked again on return, since the user may or may not have allowed
                        // notifications in settings; the switch is set silently so this does not
                        // fire the toggle again.
                        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                            EltenixUtils.setNotificationsEnabled(activity, true);
                            settingsSwitch.setCheckedSilently(true);
                        } else {
                            settingsSwitch.setCheckedSilently(false);
                        }
                    }
                }.setMessage(ResourceUtils.getString(R.string.eltenixNotificationsAllowedMessage))
                        .setMessageFilter(message -> openAppSettingsIfMatch(okParam, activity, message));
                dialog.addButton(okParam);
                dialog.addOkButton().show();
            }
        } else {
            setNotificationsEnabled(activity, false);
        }
    }

    /**
     * Returns true only when the tapped button is the settings button and the settings screen
     * opened; false when no activity can handle the intent.
     */
    private static boolean openAppSettingsIfMatch(CharSequence okParam, MfmActivity activity, CharSequence message) {
        if (okParam.equals(message)) {
            try {
                activity.startActivity(AndroidUtils.appSettingsIntent);
            } catch (ActivityNotFoundException exception) {
                return false;
            }
            return true;

        }
        return false;
    }

    /**
     * Drops the push unless Eltenix is active and the preference is on; any failure is logged and
     * swallowed, so a bad message never fails the worker.
     */
    private static void handlePush(Data data) {
        if (isEltenixActive() && isNotificationPreferenceOn()) {
            final Logger2 logger = Logger2.LogFactory.getLogger();
            logger.debug("Handling Eltenix nudge");
            try {
                Bundle params = new Bundle();
                // Copies every input key as a string into a bundle so it can be wrapped as a
                // remote message.
                for (String key : data.getKeyValueMap().keySet())
                    params.putString(key, data.getString(key));
                d.a(new RemoteMessage(params));
            } catch (Throwable e) {
                logger.error("Eltenix handlePush failed: ", e);
            }
        }
    }

    /**
     * Background job that hands a push payload from its input data to the Eltenix handler.
     */
    public static class EltenixWorker extends Worker {
        public EltenixWorker(
                Context context,
                WorkerParameters params
        ) {
            super(context, params);
        }

        @Override
        public ListenableWorker.Result doWork() {
            // An exception leads to the result from c(); otherwise the result from a() is
            // returned.
            try {
                handlePush(getInputData());
            } catch (Exception e) {
                return ListenableWorker.Result.failure();
            }
            return ListenableWorker.Result.success();
        }
    }
}
