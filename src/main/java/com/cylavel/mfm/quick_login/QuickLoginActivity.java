/*
 * Handles a quick login request carried as a JSON payload in the screen extras. It looks up the
 * account by username, asks for biometric auth, and reports the outcome to QuickLoginService.
 * Success starts an AuthenticateTask that shows a waiting dialog and then a result or retry
 * dialog. Cancel and failure send their report on the injected Executor and finish at once,
 * without waiting for the call. The static callbacks and dialogs reach the activity through
 * ResourceUtils.getCurrentActivity(), so they rely on the top activity being this one when they
 * fire.
 */
package com.cylavel.mfm.quick_login;

import android.widget.ImageView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.lang.http.NoInternetConnectionException;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.biometric.BiometricFeatureController;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.push_notifications.json.QuickLoginPayload;
import com.cylavel.mfm.quick_login.json.AuthenticateResponse;
import com.cylavel.mfm.quick_login.json.QuickLoginAuthenticateStatus;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.net.ConnectException;
import java.util.concurrent.Executor;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class QuickLoginActivity extends MfmActivity {
    private static final Logger2 log = Logger2.Factory.getLogger();
    @Inject
    private InstitutionSettings accountStore;
    @Inject
    private QuickLoginService quickLoginService;
    @Inject
    private Executor executor;
    @Inject
    private BiometricFeatureController biometricManager;

    @InjectView(R.id.quickLoginBiometricIcon)
    private ImageView biometricIcon;

    public QuickLoginActivity() {
        super(UiRegionRegistry.quickLoginRegion);
    }

    @Override
    protected void updateVisibility() {
        // Layout, title and icon are set on every call, while the payload handling below runs only
        // when isFirstCreate() is true, so a recreated activity does not prompt again.
        inflateContent(R.layout.quick_login_activity, 0, R.layout.quick_login_activity_appbar_collapsing);
        setTitle(R.string.titleQuickLogin);
        biometricIcon.setImageResource(biometricManager.getLockoutThreshold());
        if (!isFirstCreate()) {
            return;
        }

        QuickLoginPayload payload = MfmUtils.readJson(getExtra(Screen.ParamKeys.quickLoginPayload),
                QuickLoginPayload.class);
        if (payload == null) {
            // A payload that readJson cannot give ends the screen at once, with no dialog.
            finish();
            return;
        }

        MemberAccountSettings account = accountStore.findUserByName(payload.caseInsensitiveUsername);
        // An unknown username or an account without biometrics enabled shows a dialog whose only
        // button finishes the activity.
        if (account == null || !biometricManager.isEnabledFor(account)) {
            new SetupRequiredDialog().show();
            return;
        }

        if (biometricManager.isEnabledFor(account)) {
            // The prompt text is the summary string with its "username" placeholder filled by
            // account.userId, masked with a bullet except the last characters. The callbacks are
            // success, cancel, error and failure in that order, and error and failure both lead to
            // onBiometricFailed.
            biometricManager.authenticate(account.userKey,
                    MfmApp.formatString(biometricManager.getSummary(),
                                "username",
                                TextUtil.maskAllButLast(account.userId,
                                    '\u2022',
                                    ResourceUtils.injector.getInstance(InstitutionSettings.class).state)),
                    biometricManager.getKeyName(),
                    () -> onBiometricSuccess(account, payload),
                    () -> handleBiometricCancel(account, payload),
                    () -> handleBiometricError(account, payload),
                    () -> handleBiometricFailure(account, payload));
        }
    }

    private static void handleBiometricError(MemberAccountSettings account,
            QuickLoginPayload payload) {
        ((QuickLoginActivity) ResourceUtils.getCurrentActivity()).onBiometricFailed(account, payload);
    }

    private static void handleBiometricFailure(MemberAccountSettings account,
            QuickLoginPayload payload) {
        ((QuickLoginActivity) ResourceUtils.getCurrentActivity()).onBiometricFailed(account, payload);
    }

    private static void handleBiometricCancel(MemberAccountSettings account,
            QuickLoginPayload payload) {
        ((QuickLoginActivity) ResourceUtils.getCurrentActivity()).onBiometricCanceled(account, payload);
    }

    /**
     * Any result, including the single OK button, finishes the current activity.
     */
    private static class SetupRequiredDialog extends DialogBuilder {
        private SetupRequiredDialog() {
            setTitleRes(R.string.quickLoginErrorDialogTitle);
            setMessageRes(R.string.quickLoginLoginSetupBio);
            addButton(ResourceUtils.getText(R.string.buttonOk));
        }

        @Override
        protected void onResult(Object result) {
            ResourceUtils.getCurrentActivity().finish();
        }
    }

    private static void onBiometricSuccess(
            MemberAccountSettings account,
            QuickLoginPayload payload) {
        onBiometricCompleted(account, payload);
    }

    private static void onBiometricCompleted(MemberAccountSettings account,
            QuickLoginPayload payload) {
        // The completion is logged first, and then the server call runs as a task with
        // BioStatus.SUCCEEDED.
        Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                .put(AnalyticsMetaField.RESULT_KEY, "BIOMETRICS_AUTH_COMPLETED"));

        new AuthenticateTask(account, payload).start();
    }

    private void onBiometricCanceled(MemberAccountSettings account,
            QuickLoginPayload payload) {
        Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                .put(AnalyticsMetaField.RESULT_KEY, "BIOMETRICS_AUTH_CANCELED"));

        // The report runs in the background, and finish() is called straight away without waiting
        // for it.
        executor.execute(() -> reportCanceled(account, payload));
        finish();
    }

    private void reportCanceled(MemberAccountSettings account,
            QuickLoginPayload payload) {
        // Errors are only logged, because the activity may already be finished and there is no
        // screen to show them on.
        try {
            quickLoginService.authenticate(account.encryptedPassword, payload,
                        QuickLoginService.BioStatus.CANCELED);
        } catch (Throwable t) {
            log.error(t);
        }
    }

    private void onBiometricFailed(MemberAccountSettings account,
            QuickLoginPayload payload) {
        Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                .put(AnalyticsMetaField.RESULT_KEY, "BIOMETRICS_AUTH_FAILED"));

        // Same flow as cancel, reporting FAILED instead.
        executor.execute(() -> reportFailed(account, payload));
        finish();
    }

    private void reportFailed(MemberAccountSettings account,
            QuickLoginPayload payload) {
        try {
            quickLoginService.authenticate(account.encryptedPassword, payload,
                    QuickLoginService.BioStatus.FAILED);
        } catch (Throwable t) {
            log.error(t);
        }
    }

    /**
     * Waits for the server's answer to a successful biometric check. The error dialog is turned
     * off so that onComplete alone decides which dialog appears.
     */
    private static class AuthenticateTask extends StatusDialogTask {
        final MemberAccountSettings account;
        final QuickLoginPayload payload;
        AuthenticateResponse response;

        @Inject
        QuickLoginService service;

        AuthenticateTask(MemberAccountSettings account,
                QuickLoginPayload payload) {
            super(R.string.quickLoginWaitingResponse);
            this.account = account;
            this.payload = payload;
            setShowErrorDialog(false);
        }

        @Override
        protected void doInBackground() {
            // The response is kept in a field for onComplete; an exception here makes isFailed()
            // true and leaves response null.
            response = service.authenticate(account.encryptedPassword, payload,
                    QuickLoginService.BioStatus.SUCCEEDED);
        }

        @Override
        protected void onComplete() {
            QuickLoginActivity activity = (QuickLoginActivity) ResourceUtils.getCurrentActivity();

            // A cancelled task only logs and finishes, with no dialog.
            if (isCancelled()) {
                Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.QUICK_LOGIN)
                        .put(AnalyticsMetaField.RESULT_KEY, "cancelled"));
                activity.finish();
                return;
            }
            // A non-exception answer whose biometricAuthenticationResult is not SUCCEEDED also
            // counts as failed.
            if (isFailed() || response == null ||
                    response.biometricAuthenticationResult !=
                            QuickLoginAuthenticateStatus.SUCCEEDED) {
                Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.QUICK_LOGIN)
                        .put(AnalyticsMetaField.RESULT_KEY, "failed"));
                final Throwable failure = getFailure();
                // Only a NoInternetConnectionException, or an exception caused by a
                // ConnectException, gets a retry dialog. A failed status with no exception has a
                // null failure, so it shows the non-recoverable message.
                if (failure != null && (failure instanceof NoInternetConnectionException ||
                        failure.getCause() instanceof ConnectException)) {
                    new RetryDialog(account, payload).show();
                } else {
                    MfmApp.showDialog(
                            ResourceUtils.getText(R.string.quickLoginNonRecoverableError),
                            ResourceUtils.getText(R.string.quickLoginErrorDialogTitle),
                            AuthenticateTask::finishAfterError);
                }
                return;
            }
            Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.QUICK_LOGIN)
                    .put(AnalyticsMetaField.RESULT_KEY, "success"));
            // On success the confirmation dialog finishes the activity when it is dismissed.
            MfmApp.showDialog(
                    ResourceUtils.getText(R.string.quickLoginAuthenticateSuccessMessage),
                    (CharSequence) ResourceUtils.getString(R.string.quickLoginBiometricDialogTitle),
                    AuthenticateTask::finishAfterSuccess);
        }

        /**
         * Both dialog callbacks only finish the current activity.
         */
        private static void finishAfterError() {
            ResourceUtils.getCurrentActivity().finish();
        }

        private static void finishAfterSuccess() {
            ResourceUtils.getCurrentActivity().finish();
        }
    }

    private static class RetryDialog extends DialogBuilder {
        /**
         * The field initializer runs before the constructor body, so retryLabel is set before
         * addButton uses it, and onResult compares that same object by identity.
         */
        final CharSequence retryLabel = ResourceUtils.getText(R.string.buttonRetry);
        final MemberAccountSettings account;
        final QuickLoginPayload payload;

        RetryDialog(MemberAccountSettings account,
                QuickLoginPayload payload) {
            setTitleRes(R.string.quickLoginErrorDialogTitle);
            setMessageRes(R.string.quickLoginRecoverableError);
            addButton(ResourceUtils.getText(R.string.buttonCancel));
            addButton(retryLabel);
            this.account = account;
            this.payload = payload;
        }

        @Override
        protected void onResult(Object result) {
            if (result == retryLabel) {
                // Retry starts a fresh task with the same account and payload; Cancel or any other
                // result finishes the activity.
                new AuthenticateTask(account, payload).start();
            } else {
                ResourceUtils.getCurrentActivity().finish();
            }
        }
    }
}
