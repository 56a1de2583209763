/*
 * One record-scoped step of the layered security flow: it fetches the current authorization status
 * and turns it into either a navigation to the next verification screen or a final result on the
 * session's future. addCompletionListener, reached through doExecute, stores the session and
 * snapshots the auth scoped values. doWork then fetches the status into a field that onFinish
 * reads, so the fetch has to run before the finish handler. Screen launches and completions are
 * posted to the activity context, and each launched screen receives the same session as an extra.
 */
package com.cylavel.mfm.layered_security;

import android.app.Activity;

import com.google.common.util.concurrent.SettableFuture;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ResultFuture;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.system.RequestScope;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.layered_security.json.ClientAction;
import com.cylavel.mfm.layered_security.json.GetAuthorizationStatusResponse;
import com.cylavel.mfm.menu.MemberMenu;

import javax.inject.Inject;

@RecordScoped
class LsNavigator extends LsStepBase {
    private LsSession session;
    private GetAuthorizationStatusResponse authorizationStatus;
    @Inject private DeepLinkNavigator deepLinkHandler;
    @Inject private MemberMenu menuNavigator;
    /**
     * When true, the status request carries Action=CancelCurrentStep.
     */
    boolean restarted;
    /**
     * Compared by reference against the current scoped values. A different object means the auth
     * state was replaced during the flow, and handleClientAction then skips its redirects.
     */
    private RequestScope.ScopedValues userStateAtStart;

    @Override protected void onFinish(Object arg) {
        handleAuthorizationStatus((LsSession) arg);
    }

    @Override protected void doWork(Object arg) {
        fetchAuthorizationStatus((LsSession) arg);
    }

    /**
     * Replaces the base behaviour, so the completion future is not added to the session's
     * listeners.
     */
    @Override protected void addCompletionListener(LsSession s, ResultFuture completion) {
        this.session = s;
        userStateAtStart = AppState.authStatus.getScopedValues();
        // Unless retainState is set, clears the phone choice, the phone list and the retry count,
        // so a new pass starts without the previous selection.
        if(!s.retainState) {
            s.selectedPhoneNumberId = null;
            s.retryCount = 0;
            s.selectedPhoneNumber = null;
            s.phoneNumbers = null;
        }
    }

    protected void fetchAuthorizationStatus(LsSession s) {
        // Runs getQuietly on every listener already registered on the session before the status
        // request is sent.
        s.notifyListeners();
        authorizationStatus = layeredSecurityService.getAuthorizationStatus(s.verificationId, restarted);
    }

    protected void handleAuthorizationStatus(LsSession s) {

        // Any severity other than exactly "Info", null included, ends the flow as FAILED and skips
        // all navigation.
        if(!"Info".equals(authorizationStatus.messageSeverity)) {
            completeAuthorization(s.resultFuture, AuthorizationResult.FAILED);
            return;//suppress nav if errored
        }

        // A missing status sets FAILED directly. It skips the completed event and the finishing of
        // the current activity that completeAuthorization performs.
        if(authorizationStatus.verificationStatus == null)
            s.resultFuture.set(AuthorizationResult.FAILED);
        else switch (authorizationStatus.verificationStatus) {
        // The result future is left unset here; a screen is launched instead.
        case VERIFICATION_REQUIRED:
            routeVerificationMethod(s.resultFuture);
            break;
        case CANCELED:
            completeAuthorization(s.resultFuture, AuthorizationResult.USER_CANCELED);
            break;
        case NO:
        case VERIFICATION_NOT_POSSIBLE:
            completeAuthorization(s.resultFuture, AuthorizationResult.FAILED);
            break;
        case ALLOWED:
            completeAuthorization(s.resultFuture, AuthorizationResult.SUCCESS);
            break;
        // A failure reported by the server is resolved through its client action.
        case FAILED:
            handleClientAction(s.resultFuture, authorizationStatus.clientAction);
            break;
        }
    }

    private void routeVerificationMethod(SettableFuture<AuthorizationResult> completion) {
        // Each type opens its own screen. All but JOINT_ACCOUNT log an event first, and
        // VERIFICATION_METHOD logs the start event rather than a method event. NO fails without
        // opening any screen.
        switch(authorizationStatus.verificationType) {
        case VERIFICATION_METHOD :
            Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.LAYERED_AUTHENTICATION_START).put(AnalyticsMetaField.RESULT_KEY, "success"));
            navigateTo(SelectVerificationMethodActivity.class);
            break;

        case QUESTIONS:
            Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.LAYERED_AUTHENTICATION_METHOD).put(AnalyticsMetaField.METHOD, "security_questions"));
            navigateTo(QuestionsActivity.class);
            break;

        case JOINT_ACCOUNT:
            navigateTo(SelectJointAccountActivity.class);
            break;

        case OTP_PHONE:
            Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.LAYERED_AUTHENTICATION_METHOD).put(AnalyticsMetaField.METHOD, "otp_to_sms"));
            navigateTo(SelectPhoneNumberActivity.class);
            break;

        case OTP_EMAIL:
            Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.LAYERED_AUTHENTICATION_METHOD).put(AnalyticsMetaField.METHOD, "otp_to_email"));
            navigateTo(OtpActivity.class);
            break;

        case NO:
            completeAuthorization(completion, AuthorizationResult.FAILED);
            break;
        }
    }

    protected void handleClientAction(SettableFuture<AuthorizationResult> completion, ClientAction action) {
        // Logged for every client action. A NO action also goes through completeAuthorization, so
        // it logs a second completed event, again labelled "failed".
        Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.LAYERED_AUTHENTICATION_COMPLETED).put(AnalyticsMetaField.RESULT_KEY, "failed"));

        if(action == ClientAction.NO)
            completeAuthorization(completion, AuthorizationResult.LS_CANCELED);
        else {
            // Every action other than NO sets FAILED at once, without finishing the current
            // activity; only the redirects below differ.
            completion.set(AuthorizationResult.FAILED);
            if(action == null) {
                // A null action and LOGOUT_USER redirect to the feature block region, and
                // LOCKOUT_USER redirects to the logout region. Each redirect happens only while
                // the auth scoped values are the same object as at start. LOCK_FEATURE opens
                // FeatureBlockActivity regardless.
                if(userStateAtStart==AppState.authStatus.getScopedValues())
                    deepLinkHandler.navigateToScreen(UiRegionRegistry.featureBlockRegion);
            } else switch (action) {
            case LOGOUT_USER:
                if(userStateAtStart==AppState.authStatus.getScopedValues())
                    deepLinkHandler.navigateToScreen(UiRegionRegistry.featureBlockRegion);
                break;
            case LOCKOUT_USER:
                if(userStateAtStart==AppState.authStatus.getScopedValues())
                    deepLinkHandler.navigateToScreen(UiRegionRegistry.logoutRegion);
                break;
            case LOCK_FEATURE:
                menuNavigator.navigateTo(FeatureBlockActivity.class);
                break;
            }
        }
    }

    private void navigateTo(final Class<? extends Activity> activityClass) {
        // The launch is posted to the activity context. The stored session goes with it under the
        // shared extra key, so the next screen continues the same verification.
        activityContext.post(new Runnable() {
            @Override public void run() {
                ActivityLauncher.create().withNamedExtra(LsConstants.EXTRA_LS_SESSION_KEY, session).launchForResultAndFinishTo(activityClass);
            }
        });
    }

    private void completeAuthorization(final SettableFuture<AuthorizationResult> completion, final AuthorizationResult result) {
        // Maps the result to the event label: SUCCESS gives "success", USER_CANCELED gives
        // "cancelled", and FAILED or LS_CANCELED give "failed".
        Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.LAYERED_AUTHENTICATION_COMPLETED).put(AnalyticsMetaField.RESULT_KEY,
                result == AuthorizationResult.SUCCESS ? "success" : (result == AuthorizationResult.USER_CANCELED ? 
                    "cancelled" : "failed")));
        // Setting the result and finishing the current activity share one posted task, so both run
        // together after the event has been logged.
        activityContext.post(new Runnable() {
            @Override public void run() {
                completion.set(result);
                ResourceUtils.getCurrentActivity().finish();
            }
        });
    }
}
