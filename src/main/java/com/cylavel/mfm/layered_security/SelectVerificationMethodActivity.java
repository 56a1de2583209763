/*
 * Lists the verification methods offered for the session and submits the one the user taps. First
 * creation starts LoadVerificationMethodsTask. On an "Info" response with methods, the task stores
 * them in this activity's methods field; otherwise it completes the session with FAILED and
 * finishes. onRefreshData shows a spinner until the load finishes, then builds one tappable item
 * per method once. A tap logs an analytics event and starts SubmitVerificationMethodTask with that
 * method's name; continueClicked allows a single submission.
 */
package com.cylavel.mfm.layered_security;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.layered_security.json.ObtainVerificationMethodsResponse;
import com.cylavel.mfm.layered_security.json.VerificationMethod;
import com.cylavel.mfm.layered_security.json.VerificationMethodType;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.util.List;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * In Layered Security the verification method can either be security questions or an OTP code.
 * The user choses which method they want to follow.
 */
public class SelectVerificationMethodActivity extends LeaveAwareLsActivity {
    /**
     * doWork fetches the methods for the session's verificationId, and onSuccess validates them
     * against the current activity.
     */
    @RecordScoped
    static class LoadVerificationMethodsTask extends LsStepBase {
        ObtainVerificationMethodsResponse response;

        @Override
        protected void doWork(Object param) {
            loadMethods((LsSession) param);
        }

        /**
         * Loads the methods from the server.
         */
        protected void loadMethods(LsSession step) {
            response = layeredSecurityService.getVerificationMethods(step.verificationId);
        }

        @Override
        protected void onSuccess(Object param) {
            handleMethods((LsSession) param);
        }

        /**
         * Validates the response.
         */
        protected void handleMethods(LsSession step) {
            SelectVerificationMethodActivity activity = (SelectVerificationMethodActivity) ResourceUtils.currentActivity();
            // The response is accepted only with severity exactly "Info" and a non-empty list; a
            // null list counts as empty.
            if ("Info".equals(response.messageSeverity) && !CollectionUtils2.isNullOrEmpty(response.verificationMethods)) {
                activity.methods = response.verificationMethods;
            }
            else {
                step.resultFuture.set(AuthorizationResult.FAILED);
                activity.finish();
            }
        }
    }

    /**
     * The caller sets method before start; the retry behaviour is inherited.
     */
    @RecordScoped
    private static class SubmitVerificationMethodTask extends LsRetryHandler {
        String method;

        @Override
        protected void doWork(Object param) {
            submitMethod((LsSession) param);
        }

        /**
         * Submits the selected method to the server.
         */
        protected void submitMethod(LsSession step) {
            // The server receives the method's name string, not its type.
            layeredSecurityService.selectVerificationMethod(method, step.verificationId);
        }
    }

    @RecordManaged
    private List<VerificationMethod> methods;
    @RecordManaged
    private boolean continueClicked;

    @InjectView(R.id.initialLoadingProgressBarViewGroup)
    private View loadingViewGroup;
    @InjectView(R.id.initialLoadingProgressBar)
    private ProgressBar loadingProgressBar;

    @InjectView(R.id.verificationMethodsViewGroup)
    private ViewGroup methodsViewGroup;

    @Inject
    private LoadVerificationMethodsTask loadTask;
    @Inject
    private SubmitVerificationMethodTask submitTask;

    private boolean methodsListBuilt;

    public SelectVerificationMethodActivity() {
        super(UiRegionRegistry.appLaunchRegion);
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.ls_select_verification_method_activity);
        setTitle(R.string.lsSelectVerificationMethodTitle);
        // Loading only on the first create keeps a recreated instance from fetching again.
        if (isFirstCreate()) {
            loadTask.executeAsync(session);
        }
    }

    @Override
    protected void onRefreshData() {
        AndroidUtils.setVisible(methodsViewGroup, !loadTask.hasPending());
        AndroidUtils.setVisible(loadingViewGroup, loadTask.hasPending());
        // Shows the loading overlay while a submission is in flight.
        setLoading(submitTask.hasPending(), R.string.lsProgressBarLoadingText);

        // Until the load finishes there is nothing to show, so the build waits for a later
        // refresh.
        if (!loadTask.isFinished()) {
            return;
        }

        // Without this guard, every refresh would append another set of items to methodsViewGroup.
        if (!methodsListBuilt) {
            buildMethodList();
            methodsListBuilt = true;
        }
    }

    @Override
    protected void navigateBack() {
        new CancelVerificationDialog(session).show();
    }

    /**
     * Builds the list from what we have
     */
    private void buildMethodList() {
        // A null or empty methods list builds nothing, leaving the group empty.
        if (CollectionUtils2.isNotEmpty(methods)) {
            for (VerificationMethod verificationMethod : methods) {
                ViewGroup item = (ViewGroup) ViewListeners.inflateStyledView(
                        R.layout.ls_verification_method_item,
                        null
                );
                // Each item is attached first and then filled, so it appears in the order of
                // methods.
                methodsViewGroup.addView(item);
                TextView methodType = (TextView) item.findViewById(R.id.lsVerificationMethodField);
                methodType.setText(verificationMethod.name);
                // Picks a leading icon by type: LEXIS_NEXIS gets the security question icon,
                // OTP_EMAIL the envelope and OTP_PHONE the note. Any other type gets no icon.
                switch (verificationMethod.type) {
                    case LEXIS_NEXIS:
                        methodType.setCompoundDrawablesWithIntrinsicBounds(
                                ResourceUtils.getDrawable(R.drawable.mask_ls_security_question), null, null, null);
                        break;
                    case OTP_EMAIL:
                        methodType.setCompoundDrawablesWithIntrinsicBounds(
                                ResourceUtils.getDrawable(R.drawable.mask_envelope), null, null, null);
                        break;
                    case OTP_PHONE:
                        methodType.setCompoundDrawablesWithIntrinsicBounds(
                                ResourceUtils.getDrawable(R.drawable.mask_note_inverted), null, null, null);
                        break;
                    default:
                        break;
                }
                // Tints whatever compound drawables are set, so an item without an icon is
                // unaffected.
                AndroidUtils.tintCompoundDrawables(methodType, ResourceUtils.getColor(
                        com.cylavel.mfm.service.R.color.primary));

                ViewListeners.setOnClickListener(item, new Runnable() {
                    @Override
                    public void run() {
                        // Only the first tap on any item submits; later taps on any item are
                        // ignored.
                        if(!continueClicked) {
                            continueClicked = true;
                            // Maps the type to an event label: OTP_EMAIL gives SEND_CODE_TO_EMAIL,
                            // OTP_PHONE gives SEND_CODE_TO_MOBILE, and any other type gives
                            // SECURITY_QUESTION. The logged key then reads like
                            // BUTTON_SEND_CODE_TO_EMAIL.
                            String verificationEventText = verificationMethod.type == VerificationMethodType.OTP_EMAIL ?
                                    "SEND_CODE_TO_EMAIL"
                                    : verificationMethod.type == VerificationMethodType.OTP_PHONE ?
                                    "SEND_CODE_TO_MOBILE"
                                    : "SECURITY_QUESTION";
                            Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                                    .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                                    .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                                    .put(AnalyticsMetaField.RESULT_KEY, "BUTTON_" +
                                            verificationEventText)
                            );
                            submitTask.method = verificationMethod.name;
                            submitTask.start(session);
                        }
                    }
                });
            }
        }
    }
}
